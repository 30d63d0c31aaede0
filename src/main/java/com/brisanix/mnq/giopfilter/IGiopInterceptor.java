/*
 * Contract for a pluggable interceptor: a caller configures it through the setters, then
 * startInterceptor reports whether listening began and stopInterceptor ends it.
 */
package com.brisanix.mnq.giopfilter;

import com.brisanix.mnq.ui.text.HighlightTextPane;

import org.omg.CORBA.ORB;

public interface IGiopInterceptor {

	public void setOrb(ORB orb);

	public void setUrl(String url);

	public void setListeningPort(String port);

	public void setURLtype(int type);

	public void setHostPort(String host, String port);

	public void setOutput(HighlightTextPane output);

	public boolean startInterceptor();

	public boolean stopInterceptor();

}
