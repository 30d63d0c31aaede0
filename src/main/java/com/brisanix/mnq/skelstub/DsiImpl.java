/*
 * Serves one CORBA interface through the Dynamic Skeleton Interface, answering each request from
 * operation descriptions rather than compiled skeletons. invoke looks up the requested operation
 * by name and builds an NVList from that operation's argument nodes (in, out, inout, return,
 * exception). It logs the inputs and, if configured, hands the values to a dynamically loaded
 * ServantExtension or to OpFlowNodePluginAdapter. It then answers with an exception, or with the
 * out values and the return value, preferring the extension's results over the values stored in
 * the nodes. In console mode invoke delegates to invokeWithoutGui, which does the same work using
 * op.getAllNodes and the logger instead of the GUI tree and pane.
 */
package com.brisanix.mnq.skelstub;

import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.plugin.OpFlowNodePluginAdapter;
import com.brisanix.mnq.skelstub.dsiext.ServantExtension;
import com.brisanix.mnq.tool.CorbaFacility;
import com.brisanix.mnq.tool.LoggerTool;
import com.brisanix.mnq.tool.idl.Args;
import com.brisanix.mnq.tool.idl.ExceptSequence;
import com.brisanix.mnq.tool.idl.IdlInterface;
import com.brisanix.mnq.tool.idl.IdlOperation;
import com.brisanix.mnq.tool.idl.InArgs;
import com.brisanix.mnq.tool.idl.InoutArgs;
import com.brisanix.mnq.tool.idl.OutArgs;
import com.brisanix.mnq.tool.idl.ReturnArgs;
import com.brisanix.mnq.tool.idl.type.CTExceptList;
import com.brisanix.mnq.tool.idl.type.CTRegValueList;
import com.brisanix.mnq.tool.idl.type.TypeBase;
import com.brisanix.mnq.ui.MNQMutableTreeNode;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.omg.CORBA.Any;
import org.omg.CORBA.NVList;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ServerRequest;
import org.omg.PortableServer.DynamicImplementation;
import org.omg.PortableServer.POA;

/**
 * The implementation of the DynamicImplementation to support the server
 * interface.
 */
public class DsiImpl extends DynamicImplementation {

	/**
	 * A logger for logging purposes.
	 */
	private static final Logger LOG = Logger.getLogger(DsiImpl.class.getName());

	/**
	 * Interface being served; its id answers _all_interfaces and its operations drive dispatch.
	 */
	private IdlInterface in = null;

	/**
	 * Filled once in the constructor; invoke scans it by position to find the operation whose
	 * sName equals the request's operation name.
	 */
	private List ops;

	ORB orb = null;

	/**
	 * in must be non-null, since getOperations is called on it immediately.
	 */
	public DsiImpl(ORB orb, IdlInterface in) {
		this.orb = orb;
		this.in = in;
		this.ops = 	in.getOperations();
	}

	/**
	 * Reports the single repository id of the served interface, whatever poa and objid are.
	 */
	public String[] _all_interfaces(POA poa, byte[] objid) {
		return new String[] { in.id() };
	}

	/**
	 * Walks upward from in.dmtn, collecting the IdlOperation children at each level and
	 * initialising each one's parameter tree. The loop moves to the parent before testing isRoot,
	 * so the root's own children are never collected: if dmtn's parent is the root, only dmtn's
	 * children are gathered.
	 */
	private List getAllOpNodes() {
		List res = new Vector();
		MNQMutableTreeNode p = in.dmtn;
		do {
			Enumeration en = p.children();
			while (en.hasMoreElements()) {
				MNQMutableTreeNode tm = (MNQMutableTreeNode) (en.nextElement());
				Object o = tm.getUserObject();
				if (o instanceof IdlOperation) {
					res.add(o);
					MNQmainFrame.initialParaTree((IdlOperation) o);
				}
			}
			p = (MNQMutableTreeNode) (p.getParent());
		} while (!p.isRoot());
		return res;
	}

	/**
	 * Answers one request, either with set_exception, with set_result after filling the out Anys,
	 * or by throwing a CORBA system exception.
	 */
	public void invoke(ServerRequest request) {
		if (ConfigMan.isConsole()) {
			invokeWithoutGui(request);
			return;
		}
		String myrequest = request.operation();
		try {
			
			String s = "Conent of the request"
			+ "\""
			+ myrequest
			+ "\":";
			MNQmainFrame.serverPane.appendln(s, "Title");
			// i is kept outside the loop so the check after it can tell that no operation matched;
			// every match returns from inside the loop.
			int i=0;
			while (i < ops.size()) {
				IdlOperation op = (IdlOperation) ops.get(i);

				CTExceptList exceptList = null;
				TypeBase jexcept = null;

				// Runs for every operation scanned before the matching one, not only for the
				// match, so each visited operation's parameter tree is prepared.
				MNQmainFrame.initialParaTree(op);
				if (myrequest.equals(op.sName)) {
					List ins = new Vector();					
					List insJava= new Vector();
					List strIns=new Vector();
					
					
					List outs = new Vector();
					List outsJava= new Vector();
					
					
					TypeBase jret = null;
					// Arguments are added in tree order, which must follow the IDL parameter order
					// because the ORB fills and reads the list by position.
					NVList arguments = orb.create_list(0);
					MNQMutableTreeNode root = (MNQMutableTreeNode) op.dtm
							.getRoot();
					Enumeration en = root.children();
					while (en.hasMoreElements()) {
						MNQMutableTreeNode k = (MNQMutableTreeNode) (en.nextElement());
						Args ap = (Args) k.getUserObject();
						// A fresh Any per node; for in and inout it is filled by the ORB once
						// request.arguments runs, and for out and inout the same object later
						// receives the reply value.
						Any any = orb.create_any();
						
						
						//unboxing the CTRegValueList
						TypeBase ctb=ap.pt;
						// A registered-value list is represented by its currently selected value.
						if (ap.pt instanceof CTRegValueList){
							ctb=((CTRegValueList)ap.pt).selectedRV;
						}
						
						// The Any is typed only when the node knows its TypeCode.
						if (ctb.type() != null)
							any.type(ctb.type());

						// In values are not read from the tree, because the client supplies them.
						if (ap instanceof InArgs) {
							ctb.argModes="in";
							arguments.add_value("", any,
									org.omg.CORBA.ARG_IN.value);
							ins.add(any);//for client!
							
							strIns.add(ctb.toString());
							insJava.add(ctb);
						}
						else if (ap instanceof OutArgs) {
							// Out values are read from the tree first so they can serve as the
							// default reply.
							ctb.getValueFromTree();
							ctb.argModes="out";
							arguments.add_value("", any,
									org.omg.CORBA.ARG_OUT.value);
							
							outs.add(any);    //for servant result
							outsJava.add(ctb);
						}
						else if (ap instanceof InoutArgs) {
							// Inout nodes go into both ins and outs with the same Any, so the
							// reply value overwrites the received value in place.
							ctb.getValueFromTree();
							ctb.argModes="inout";
							arguments.add_value("", any,
									org.omg.CORBA.ARG_INOUT.value);
							
							ins.add(any);//for client!
							
                            strIns.add(ctb.toString());

			                outs.add(any);//for servant result
							outsJava.add(ctb);
							
							insJava.add(ctb);//for servant impl. parameter
						}
						else if (ap instanceof ReturnArgs) {
							jret = ctb;
		         			jret.getValueFromTree();
						}
						else if (ap instanceof ExceptSequence) {
							// A non-null selectedExcept means the tree asks for that exception to
							// be raised; it is checked after the extension has run.
							exceptList = (CTExceptList) ap.pt;
							jexcept = ((CTExceptList) ap.pt).selectedExcept;
						    if (jexcept != null ) {
						         jexcept.getValueFromTree();
							}
						}
					}
					// Must come before the inputs are read: this call is where the ORB unmarshals
					// the client's in and inout values into the Anys.
					request.arguments(arguments);
                      for (int j=0; j< ins.size(); j++){ 
                      	Any any=(Any)(ins.get(j));
                      	MNQmainFrame.serverPane.appendln((String)(strIns.get(j)),"Input");
						MNQmainFrame.serverPane.appendln(CorbaFacility.toString(any, true));
                      }
					boolean dsiloaded=false;
					List paraList = new Vector();
					List resultList=new Vector();
					
					// The op-flow action always goes to OpFlowNodePluginAdapter, even when DSI
					// customization is off.
					boolean isOpFlow=op.cName.equals("::UCS::IOpFlowNodePlugin::action");
					if (ConfigMan.isDsiCustomized() || isOpFlow){
					   // paraList holds the extracted in and inout values, then the tree values of
					   // outs. For op(in a, inout b, out c) it becomes [a, b, b.val, c.val], with
					   // b passed twice.
					   for (int j=0; j< ins.size(); j++){ 
							Any any=(Any)(ins.get(j));
							paraList.add(((TypeBase)insJava.get(j)).extract(any));					   	
					   }
					   
					   for (int j=0; j< outsJava.size(); j++){
					  		TypeBase ct=(TypeBase)outsJava.get(j);
							paraList.add((ct).val);
					   }
					   
					   // The class named by the operation is loaded through dsiCL and must be a
					   // ServantExtension with a no-argument constructor.
					   String mnqpath=op.getClassName();					
						LOG.info(mnqpath+" will be loaded");
						try{
							if(!isOpFlow) //special handling
							   ((ServantExtension)
									(MNQmainFrame.dsiCL.
									 loadClass(mnqpath).newInstance())).servantImpl(paraList,resultList);
							else 
							   (new OpFlowNodePluginAdapter()).servantImpl(paraList,resultList);
								
							// Set only if servantImpl returned normally; otherwise the tree values
							// form the whole reply.
							dsiloaded=true;						
						}catch (Exception ee){
							LOG.info(mnqpath+" can't be found, therefore, servant won't be extended.");
						}
					}
								
					
					// the last result entry holds the exception: its index first, then its members
					if (dsiloaded)
					   try{
							// A null last entry means no exception. Otherwise its first element is
							// removed as an index into exceptList.memType and the rest fills that
							// exception; for [2, "msg"], member type 2 is filled from ["msg"]. An
							// empty or malformed resultList throws, is logged at FINE and falls
							// through.
							Object o=resultList.get(resultList.size()-1);
							if(o!=null){
								Integer exceptionNo=(Integer)((List)o).remove(0);						
								jexcept = (TypeBase) exceptList.memType.get(exceptionNo
										.intValue());
								Any any = orb.create_any();
								jexcept.insert(any, o);
								request.set_exception(any);	        
								return;					  
							}
							
					   } catch(Exception e4dsi) {
  					        LoggerTool.logStackTrace(e4dsi, LOG, Level.FINE);	
					   }
					   
					//generates exception     
					if (jexcept != null) {
				        Any any = orb.create_any();
						jexcept.insert(any, jexcept.val);
						request.set_exception(any);	        
						return;
					}

					// Out Any j takes resultList entry j when the extension ran and left it
					// non-null; otherwise the tree value is used.
					for(int j=0; j< outs.size(); j++){
						Any any=(Any)(outs.get(j));
						TypeBase ct=(TypeBase)outsJava.get(j);											
						if (dsiloaded)
							try{
								Object o = resultList.get(j);
								if(o!=null){						
									ct.insert(any, o);//which means overwriting!
									continue;
								}
							} catch(Exception e) {
									LoggerTool.logStackTrace(e, LOG);		
							}
						// Fallback when no extension result applies or inserting it failed.
						ct.insert(any, ct.val);
					}


					// the second last result entry holds the return value
					Any any = orb.create_any();
					if (dsiloaded)
					   try{
		                    // With one out parameter, resultList is [out, ret, exc], so size 3
		                    // gives the return value at index 1.
		                    Object o = resultList.get(resultList.size()-2);
		                    if (o != null){								
		                        jret.insert(any, o);
		                        request.set_result(any);
		                        return;
		                    }
					   }catch(Exception e) {
						        LoggerTool.logStackTrace(e, LOG);		
														
					   }
					// A null jret, meaning the tree had no return node, throws here and the outer
					// catch passes the failure on to the client.
					jret.insert(any, jret.val);
					request.set_result(any);
					return;
				}
				i++;
			}
			// Reached only when no operation name matched.
			if (i >= ops.size()) {
				// Object-reference pseudo-operations are rejected like unknown names, but with
				// their own message.
				if (myrequest.equals("_all_interfaces"))
					throw new org.omg.CORBA.BAD_OPERATION(
							"Object reference operations not implemented in example!");
				else if (myrequest.equals("_get_interface"))
					throw new org.omg.CORBA.BAD_OPERATION(
							"Object reference operations not implemented in example!");
				else if (myrequest.equals("_is_a"))
					throw new org.omg.CORBA.BAD_OPERATION(
							"Object reference operations not implemented in example");
				else
					throw new org.omg.CORBA.BAD_OPERATION(myrequest
							+ " not found.");
			}
			else
				return;
		} catch (org.omg.CORBA.BAD_OPERATION e) {
			// Rethrown before the generic catch so it reaches the client without being logged.
			throw e;
		} catch (Exception e) {
			// Other exceptions are logged and reach the client as the same system exception, or
			// as UNKNOWN for any other exception.
			LoggerTool.logStackTrace(e, LOG);
			throw e instanceof org.omg.CORBA.SystemException ? (org.omg.CORBA.SystemException) e : new org.omg.CORBA.UNKNOWN(e.toString());
		}
	}
	
	/**
	 * An invoke method when you don't have a GUI.
	 * 
	 * @param request
	 */
	public void invokeWithoutGui(ServerRequest request) {
		// Same dispatch and reply order as invoke, but parameter trees are not initialised here
		// and all output goes to the logger.
		String myrequest = request.operation();
		try {
			
			String s = "Conent of the request"
			+ "\""
			+ myrequest
			+ "\":";
			LOG.info(s);
			int i=0;
			while (i < ops.size()) {
				IdlOperation op = (IdlOperation) ops.get(i);

				CTExceptList exceptList = null;
				TypeBase jexcept = null;

				if (myrequest.equals(op.sName)) {
					List ins = new Vector();					
					List insJava= new Vector();
					List strIns=new Vector();
					
					
					List outs = new Vector();
					List outsJava= new Vector();
					
					
					TypeBase jret = null;
					NVList arguments = orb.create_list(0);
											
					// Nodes come from the operation itself rather than from its tree model; each
					// must be an Args, or the cast fails and the client gets UNKNOWN.
					List allOpNodes = op.getAllNodes();
					for (int j=0; j<allOpNodes.size(); j++) {
						Args ap = (Args) allOpNodes.get(j);
						Any any = orb.create_any();
						
						
						//unboxing the CTRegValueList
						TypeBase ctb=ap.pt;
						if (ap.pt instanceof CTRegValueList){
							ctb=((CTRegValueList)ap.pt).selectedRV;
						}
						
						if (ctb.type() != null)
							any.type(ctb.type());

						if (ap instanceof InArgs) {
							ctb.argModes="in";
							arguments.add_value("", any,
									org.omg.CORBA.ARG_IN.value);
							ins.add(any);//for client!
							
							strIns.add(ctb.toString());
							insJava.add(ctb);
						}
						else if (ap instanceof OutArgs) {
							ctb.getValueFromTree();
							ctb.argModes="out";
							arguments.add_value("", any,
									org.omg.CORBA.ARG_OUT.value);
							
							outs.add(any);    //for servant result
							outsJava.add(ctb);
						}
						else if (ap instanceof InoutArgs) {
							ctb.getValueFromTree();
							ctb.argModes="inout";
							arguments.add_value("", any,
									org.omg.CORBA.ARG_INOUT.value);
							
							ins.add(any);//for client!
							
                            strIns.add(ctb.toString());

			                outs.add(any);//for servant result
							outsJava.add(ctb);
							
							insJava.add(ctb);//for servant impl. parameter
						}
						else if (ap instanceof ReturnArgs) {
							jret = ctb;
		         			jret.getValueFromTree();
						}
						else if (ap instanceof ExceptSequence) {
							exceptList = (CTExceptList) ap.pt;
							jexcept = ((CTExceptList) ap.pt).selectedExcept;
						    if (jexcept != null ) {
						         jexcept.getValueFromTree();
							}
						}
					}
					request.arguments(arguments);
                      for (int j=0; j< ins.size(); j++){ 
                      	Any any=(Any)(ins.get(j));
                      	LOG.info((String) strIns.get(j));
						LOG.info(CorbaFacility.toString(any, true));
                      }
					boolean dsiloaded=false;
					List paraList = new Vector();
					List resultList=new Vector();
					
					boolean isOpFlow=op.cName.equals("::UCS::IOpFlowNodePlugin::action");
					if (ConfigMan.isDsiCustomized() || isOpFlow){
					   for (int j=0; j< ins.size(); j++){ 
							Any any=(Any)(ins.get(j));
							paraList.add(((TypeBase)insJava.get(j)).extract(any));					   	
					   }
					   for (int j=0; j< outsJava.size(); j++)
							paraList.add(((TypeBase)outsJava.get(j)).val);
					   
					   String mnqpath=op.getClassName();					
						LOG.info(mnqpath+" will be loaded");
						try{
							if(!isOpFlow) //special handling
							   ((ServantExtension)
									(MNQmainFrame.dsiCL.
									 loadClass(mnqpath).newInstance())).servantImpl(paraList,resultList);
							else 
							   (new OpFlowNodePluginAdapter()).servantImpl(paraList,resultList);
								
							dsiloaded=true;						
						}catch (Exception ee){
							// Here a loading or extension failure is logged with its stack trace,
							// and the tree values are used instead.
							LoggerTool.logStackTrace(ee, LOG);
						}
					}
								
					
					// the last result entry holds the exception: its index first, then its members
					if (dsiloaded)
					   try{
							// Same exception-slot rule as in invoke: a list whose first element
							// indexes exceptList.memType.
							Object o=resultList.get(resultList.size()-1);
							if(o!=null){
								Integer exceptionNo=(Integer)((List)o).remove(0);						
								jexcept = (TypeBase) exceptList.memType.get(exceptionNo
										.intValue());
								Any any = orb.create_any();
								jexcept.insert(any, o);
								request.set_exception(any);	        
								return;					  
							}
							
					   } catch(Exception e4dsi) {
  					        LoggerTool.logStackTrace(e4dsi, LOG, Level.FINE);	
					   }
					   
					//generates exception     
					if (jexcept != null) {
				        Any any = orb.create_any();
						jexcept.insert(any, jexcept.val);
						request.set_exception(any);	        
						return;
					}

					// Out entries line up with resultList by index, as in invoke.
					for(int j=0; j< outs.size(); j++){
						Any any=(Any)(outs.get(j));
						TypeBase ct=(TypeBase)outsJava.get(j);											
						if (dsiloaded)
							try{
								Object o = resultList.get(j);
								if(o!=null){						
									ct.insert(any, o);//which means overwriting!
									continue;
								}
							} catch(Exception e) {
									LoggerTool.logStackTrace(e, LOG);		
							}
						ct.insert(any, ct.val);
					}


					// the second last result entry holds the return value
					Any any = orb.create_any();
					if (dsiloaded)
					   try{
		                    Object o = resultList.get(resultList.size()-2);
		                    if (o != null){								
		                        jret.insert(any, o);
		                        request.set_result(any);
		                        return;
		                    }
					   }catch(Exception e) {
						        LoggerTool.logStackTrace(e, LOG);		
														
					   }
					// If the operation has no return node, jret is null and this throws; the outer
					// catch turns that into UNKNOWN.
					jret.insert(any, jret.val);
					request.set_result(any);
					return;
				}
				i++;
			}
			if (i >= ops.size()) {
				if (myrequest.equals("_all_interfaces"))
					throw new org.omg.CORBA.BAD_OPERATION(
							"Object reference operations not implemented in example!");
				else if (myrequest.equals("_get_interface"))
					throw new org.omg.CORBA.BAD_OPERATION(
							"Object reference operations not implemented in example!");
				else if (myrequest.equals("_is_a"))
					throw new org.omg.CORBA.BAD_OPERATION(
							"Object reference operations not implemented in example");
				else
					throw new org.omg.CORBA.BAD_OPERATION(myrequest
							+ " not found.");
			}
			else
				return;
		} catch (org.omg.CORBA.BAD_OPERATION e) {
			throw e;
		} catch (Exception e) {
			LoggerTool.logStackTrace(e, LOG);
			throw e instanceof org.omg.CORBA.SystemException ? (org.omg.CORBA.SystemException) e : new org.omg.CORBA.UNKNOWN(e.toString());
		}
	}	
	
	
	/**
	 * Formats nested arrays recursively, for example {1;{a;b}} for an array holding 1 and a
	 * two-element array; a null element throws at toString.
	 */
	private String objOutput(Object o) {
		String s = "";
		if (o instanceof Object[]) {
			Object ob[] = (Object[]) o;
			s += "{";
			for (int i = 0; i < ob.length; i++) {
				s += objOutput(ob[i]);
				if (i != ob.length - 1)
					s += ";";
			}
			s += "}";
		} else
			s += o.toString();
		return s;
	}

}
