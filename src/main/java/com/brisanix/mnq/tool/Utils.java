/*
 * Static helpers for AWT and Swing components and applets: centering a component on screen,
 * pinning its sizes, reporting errors by dialog or stack trace, and opening help pages through an
 * applet context. The screen center is cached in static state, set either by setScreenSize or
 * lazily from the default toolkit on the first centering call.
 */
package com.brisanix.mnq.tool;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Utils {
	private static final Logger LOG = Logger.getLogger(Utils.class.getName());
	static Applet applet;
	public static boolean debug = true;
	static Point screenCenter;
	
	Utils() { }
	
	/**
	 * With a 1920x1080 screen the center is (960,540), so a 400x300 component lands at (760,390);
	 * a component larger than the screen gets negative coordinates, which are clamped to 0.
	 */
	public static void centerWindow(Component component) {
		if (screenCenter == null) {
			Utils.setScreenSize(Toolkit.getDefaultToolkit()
					.getScreenSize());
		}
		
		int x = screenCenter.x - component.getSize().width / 2;
		int y = screenCenter.y - component.getSize().height / 2;
		
		if (x < 0) {
			x = 0;
		}
		
		if (y < 0) {
			y = 0;
		}
		
		component.setLocation(x, y);
	}
	
	/**
	 * Prints only while debug is true, which is its initial value.
	 */
	public static void err(Throwable throwable) {
		if (debug) {
			throwable.printStackTrace();
		}
	}
	
	public static void err(JFrame frame, String message) {
		JOptionPane.showMessageDialog(frame, message,
				"Error Message", JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Equal minimum, preferred and maximum sizes stop layout managers from resizing the component.
	 */
	static void fixSize(JComponent component, int width,
			int height) {
		component.setSize(new Dimension(width, height));
		component.setMinimumSize(new Dimension(width, height));
		component
		.setPreferredSize(new Dimension(width, height));
		component.setMaximumSize(new Dimension(width, height));
	}
	
	public static synchronized void init(Applet newApplet) {
		applet = newApplet;
	}
	
	static JComponent minSize(JComponent component, int width,
			int height) {
		component.setMinimumSize(new Dimension(width, height));
		return (component);
	}
	
	/**
	 * Resolves page against the applet's document base; a null applet makes this do nothing.
	 */
	static void openHelp(String page, Applet helpApplet) {
		if (helpApplet != null) {
			try {
				URL url = new URL(helpApplet.getDocumentBase(),
						page);
				helpApplet.getAppletContext().showDocument(url);
			} catch (MalformedURLException e) {
				LOG.severe("Error opening page" + e);
			}
		}
	}
	
	static JComponent prefSize(JComponent component, int width,
			int height) {
		component.setPreferredSize(new Dimension(width, height));
		return (component);
	}
	
	public static void setScreenSize(Dimension dimension) {
		screenCenter = new Point(dimension.width / 2,
				dimension.height / 2);
	}

	 public Logger getLogger() {
	        return LOG;
	    }
	
}
