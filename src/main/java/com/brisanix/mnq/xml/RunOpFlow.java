/*
 * Runs recorded CORBA operation test cases and counts how many pass or fail, either from the
 * console or from a GUI tree. Each console case is read with OpReader and its IDL operation is
 * looked up by name. Arguments are then built, the operation is invoked through DiiImpl, and
 * results are compared with MatchUtil. runWithoutGui drives cases from a flow file whose items
 * collect expected patterns and replacement rules before each case ends. Values captured from one
 * case's outputs go into ReplaceUtil.replaceMap for later cases to reuse, for example as a target
 * IOR. The counters and print stream are static, so each entry point resets them before it starts.
 */
package com.brisanix.mnq.xml;

import com.brisanix.mnq.conf.ConfigMan;
import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.skelstub.DiiImpl;
import com.brisanix.mnq.tool.CorbaFacility;
import com.brisanix.mnq.tool.FileUtil;
import com.brisanix.mnq.tool.LoggerTool;
import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.Args;
import com.brisanix.mnq.tool.idl.IdlExcept;
import com.brisanix.mnq.tool.idl.IdlOperation;
import com.brisanix.mnq.tool.idl.InArgs;
import com.brisanix.mnq.tool.idl.InoutArgs;
import com.brisanix.mnq.tool.idl.OutArgs;
import com.brisanix.mnq.tool.idl.type.CTExcept;
import com.brisanix.mnq.tool.idl.type.CTRegValueList;
import com.brisanix.mnq.tool.idl.type.TypeBase;
import com.brisanix.mnq.ui.MNQMutableTreeNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

import org.omg.CORBA.Any;

public class RunOpFlow
    implements Runnable {
  /**
   * Destination for per-case output: the console run uses System.out, and the flow run appends to
   * a file named from the flow path with ".out" added.
   */
  private static PrintStream ps = null;
  /**
   * Counts cases started, and serves both as the printed case index and as the report total.
   */
  private static int caseid = 0;
  private static int passcase = 0;
  private static int failurecase = 0;
  private static final Logger LOG = Logger.getLogger(RunOpFlow.class.getName());

  private MNQMutableTreeNode root;
  private JTree tree;
  /**
   * When false, the first failed case ends the run: System.exit(1) in console mode, or leaving the
   * repetition loop in the GUI run.
   */
  public static boolean ignoreFailureCase = true;

  /**
   * run testop without gui
   * 
   * @param path
   *            the xml file path
   */
  public static void runOpWithoutGui(String path) {
    // A checked exception from runTcWithoutGui skips the inner catch and reaches the outer one,
    // which logs it and returns without printing End or a report.
    try {
      // run opflow
      caseid = 0;
      passcase = 0;
      failurecase = 0;
      ps = System.out;

      List parameters = new Vector();
      List replaceFrom = new Vector();
      List replaceTo = new Vector();
      // This hint gives an empty name and one invocation.
      String argHint = "__-__1__-__";

      System.out
          .println("----------------------- Start -----------------------------");
      try {
        // runTcWithoutGui adds to passcase or failurecase itself; only a thrown RuntimeException
        // is counted as a failure here.
        RunOpFlow.runTcWithoutGui(path, argHint, parameters, replaceFrom,
                                  replaceTo);
      }
      catch (RuntimeException e) {
        LoggerTool.logStackTrace(e, LOG);
        failurecase++;
        System.out.println("\tFailed!!!--:(((");
        if (!ignoreFailureCase) {
          System.exit(1);
        }
      }
      System.out
          .println("----------------------- End -----------------------------");

    }
    catch (Exception e) {
      e.printStackTrace();
      LOG.severe("fail to load test suit:" + e.getMessage());
      // ps is System.out here, which stays open for the console output that follows.
      if (ps != null && ps != System.out) {
        ps.close();
      }
      return;
    }
  }

  /**
   * run test flow without gui
   * 
   * @param path
   *            the flow file path
   */
  static public void runWithoutGui(String path) {
    // Reads a flow file and runs its cases num_rep times, appending case output to the .out file
    // and printing a pass and fail report to the console.
    try {
      // run opflow
      caseid = 0;
      passcase = 0;
      failurecase = 0;

      OpFlowReader rd = new OpFlowReader();
      // A flow that cannot be run ends the run with status 1, as a failing case does.
      if (!rd.open(path)) {
        LOG.severe("Open " + path + " error");
        System.exit(1);
        return;
      }
      // Only flows of type CLIENT_FLOW are run; any other type exits with status 1.
      if (!rd.getFlowType().equals(OpFlowWriter.CLIENT_FLOW)) {
        LOG.severe("current only client side will be supported");
        System.exit(1);
        return;
      }

      // An empty repetition count means 1; a non-numeric one throws NumberFormatException, which
      // the outer catch turns into exit 1. XmlUtil.num_rep is static and is also read by run().
      String tmp = rd.getFlowRep();
      if (tmp.equals("")) {
        XmlUtil.num_rep = 1;
      }
      else {
        XmlUtil.num_rep = Integer.parseInt(tmp);
      }

      String dirName = FileUtil.getFileWithoutPosix(path);
      File file = new File(dirName + ".out");
      // A failure to create the file is only logged; the FileOutputStream below is still tried,
      // and any exception it throws reaches the outer catch.
      if (!file.exists()) {
        try {
          file.createNewFile();
        }
        catch (IOException ex) {
          LOG.severe("Can't crate file : " + file.getAbsolutePath());
        }
      }
      // Append mode keeps the output of earlier runs of the same flow.
      ps = new PrintStream(new FileOutputStream(file, true));
      // These lists hold the current case's items between FILE_ITEM and FILE_END; they are cleared
      // at each FILE_ITEM, so a case sees only its own items.
      List parameters = new Vector();
      List replaceFrom = new Vector();
      List replaceTo = new Vector();
      String caseName = null;
      String hint = null;
      // Each repetition reads the flow to eof and resetPos rewinds it, so num_rep 2 with three
      // cases runs six cases and reports a total of 6.
      for (int i = 0; i < XmlUtil.num_rep; i++) {
        while (!rd.eof()) {
          OpFlowReader.FlowItemStruct item = rd.getNextItem();
          // FILE_ITEM starts a case: value1 is the case file name relative to dirName, and value2
          // is the hint giving operation name and invocation count.
          if (item.type.equals(OpFlowWriter.FILE_ITEM)) {
            caseName = dirName + File.separator + item.value1;
            hint = item.value2;
            parameters.clear();
            replaceFrom.clear();
            replaceTo.clear();
            System.out.println("Execute Case" + caseid + ":" + item.value1);
          }
          else if (item.type.equals(OpFlowWriter.FILE_END)) {
            try {
              RunOpFlow.runTcWithoutGui(caseName, hint, parameters,
                                        replaceFrom, replaceTo);
            }
            catch (RuntimeException e) {
              LoggerTool.logStackTrace(e, LOG);
              failurecase++;
              System.out.println("\tFailed!!!--:(((");
              if (!ignoreFailureCase) {
                System.exit(1);
              }
            }
          }
          else if (item.type.equals(OpFlowWriter.PATTERN_ITEM_XXX)) {
            parameters.add(item.value1);
          }
          else if (item.type.equals(OpFlowWriter.REPLACE_FROM)) {
            replaceFrom.add(item.value1);
          }
          else if (item.type.equals(OpFlowWriter.REPLACE_TO)) {
            replaceTo.add(item.value1);
          }
        }
        rd.resetPos();
      }
      // The report counts go only to System.out, not to the .out file.
      ps.close();
      rd.close();
      System.out.println("Test Report:");
      System.out.println("\tTotal Case Num:" + caseid);
      System.out.println("\t  Passed:" + passcase);
      System.out.println("\t  Failed:" + failurecase);
    }
    catch (Exception e) {
      e.printStackTrace();
      LOG.severe("fail to load test suit:" + e.getMessage());
      if (ps != null) {
        ps.close();
      }
      System.exit(1);
      return;
    }
  }

  /**
   * An unreadable case file is logged and returns without touching passcase or failurecase, though
   * caseid already counts it.
   */
  static private void runTcWithoutGui(String caseName, String hint,
                                      List parameters,
                                      List replaceFrom, List replaceTo) throws
      Exception {
    ps.println("Execute Case" + caseid + ":" + caseName);
    caseid++;

    // fill the node with data got from test case file
    OpReader rd = new OpReader();
    if (!rd.open(caseName)) {
      LOG.severe("Open " + caseName + " error");
      return;
    }
    OpReader.OpStruct op = rd.getOp();
    // A name missing from Warehouse.cname2node gives null, and the NullPointerException on the
    // next line is counted as a failed case by the caller.
    IdlOperation idlOp = (IdlOperation) Warehouse.cname2node.get(op.cname);
    idlOp.setIor(op.ior);

    // replaceTo entries have the form "argid;_;mode;_;value". Mode "88_88" means the value names a
    // replaceMap entry that becomes the IOR: a CORBA object is turned into its string form,
    // anything else via toString, and the first such entry wins.
    if (replaceTo.size() > 0) {
      for (int i = 0; i < replaceTo.size(); i++) {
        String[] array = ( ( (String) replaceTo.get(i)).split(";_;", 3));
        if (array[1].equalsIgnoreCase("88_88")) {
          String ior = "";
          Object obj = ReplaceUtil.replaceMap.get(array[2]);
          if (obj instanceof org.omg.CORBA.Object) {
            org.omg.CORBA.Object objNew = (org.omg.CORBA.Object) obj;
            // If object_to_string throws, ior stays empty and the empty string is set as the IOR.
            try {
              ior = CorbaFacility.orb.object_to_string(objNew);
            }
            catch (Exception ex) {}
          }
          else {
            ior = obj.toString();
          }

          idlOp.setIor(ior);
          break;
        }
      }
    }
    List iargs = new Vector();
    List excepts = new Vector();

    List oargs = new Vector();
    Object oretobj = null;
    List param = idlOp.getParametersNode();
    int idx = 0;
    // For parameter i, each replaceTo entry with argid i adds its mode and value as a
    // substitution; "1;_;2;_;abc" gives parameter 1 pattern 2 with value "abc".
    for (int i = 0; i < param.size(); i++) {
      Args paramType = (Args) param.get(i);
      List pattern = new Vector();
      List value = new Vector();
      if (replaceTo.size() > 0) {
        for (int j = 0; j < replaceTo.size(); j++) {
          String[] array = ( ( (String) replaceTo.get(j)).split(";_;", 3));
          if (!array[1].equalsIgnoreCase("88_88")) {
            int argid = new Integer(array[0]).intValue();
            int argmode = new Integer(array[1]).intValue();
            String argValue = array[2];
            if (argid == i) {
              pattern.add(new Integer(argmode));
              value.add(argValue);
            }
          }
        }
      }
      // idx counts values read from the case file in order, one per parameter, so the return value
      // is read next at position param.size(); element 1 of the returned list is the value used.
      List lst = XmlUtil.replaceObjectFromXXX(rd, idx++, 3, pattern,
          value);
      TypeBase arg = paramType.pt;
      arg.val = lst.get(1);
      // Every parameter, out ones included, goes into iargs, because the extraction below indexes
      // outputs by iargs position; out and inout ones also go into oargs.
      if (paramType instanceof InArgs) {
        arg.argModes = "in";
        iargs.add(arg);
      }
      else if (paramType instanceof OutArgs) {
        arg.argModes = "out";
        iargs.add(arg);
        oargs.add(arg);
      }
      else if (paramType instanceof InoutArgs) {
        arg.argModes = "inout";
        iargs.add(arg);
        oargs.add(arg);
      }
    }

    Vector pattern = new Vector();
    Vector value = new Vector();
    // The return value is read with no substitutions; a null list leaves oretobj null.
    List lst = XmlUtil.replaceObjectFromXXX(rd, idx++, 3, pattern, value);
    if (lst == null) {
      oretobj = null;
    }
    else {
      oretobj = lst.get(1);
    }

    List ex = idlOp.getExceptions();
    for (int i = 0; i < ex.size(); i++) {
      CTExcept exception = ( (IdlExcept) ex.get(i)).toType();
      excepts.add(exception);
    }

    List outputs = new Vector();
    List throwable = new Vector();
    String opname;
    int iter = 1;

    // A hint "name__-__3__-__comments" gives operation name "name" and 3 invocations; with no
    // count it runs once.
    String[] nameArry = hint.split("__-__", 3);
    opname = nameArry[0];

    if (nameArry.length >= 2) {
      iter = new Integer(nameArry[1]).intValue();
    }
    else {
      iter = 1;
    }

    // repeat the invocation as long as it asks to be retried
    while (iter-- > 0) {
      do {
        outputs.clear();
      }
      while (DiiImpl.invokeWithoutGui(idlOp, iargs, excepts, oargs,
                                      true,
                                      opname, ps, outputs, throwable, oretobj));
    }
    List outval = new Vector();
    String type = null;
    // With outputs, outval holds one extracted value per iargs entry followed by the return value
    // from the last Any. Without outputs it holds nulls in those positions; for a raised
    // exception, each declared exception whose id matches ignoring case appends its extracted
    // value and sets type to its rdn for the matcher.
    if (outputs.size() > 0) {
      for (int index = 0; index < iargs.size(); index++) {
        TypeBase arg = (TypeBase) iargs.get(index);
        Any d = (Any) outputs.get(index);
        outval.add(arg.extract(d));
      }
      // the last one is return value
      TypeBase type1 = idlOp.getReturnType();
      Object retObj = type1.extract( (Any) outputs.get(outputs.size() - 1));
      outval.add(retObj);
    }
    else {
      for (int index = 0; index < iargs.size(); index++) {
        outval.add(null);
      }
      outval.add(null);

      if (throwable.size() > 0) {
        Any d = (Any) throwable.get(0);
        String except_id = d.type().id();
        TypeBase type1 = null;
        for (int k = 0; k < excepts.size(); k++) {
          CTExcept ote = (CTExcept) excepts.get(k);
          if (ote.id.equalsIgnoreCase(except_id)) {
            type1 = ote;
            Object retObj = type1.extract(d);
            outval.add(retObj);
            type = ote.rdn;
          }
        }
      }
    }
    // replaceFrom entries "argid;_;type;_;name" take a value from outval at argid, where the
    // return value sits at iargs.size(). It is stored under name only when exactly one value is
    // found.
    if (replaceFrom.size() > 0) {
      for (int i = 0; i < replaceFrom.size(); i++) {
        String[] array = ( ( (String) replaceFrom.get(i)).split(";_;", 3));
        int argid = new Integer(array[0]).intValue();
        int argType = new Integer(array[1]).intValue();
        String name = array[2];
        List vals = new Vector();
        MatchUtil.getValueFromObjectXXX(outval.get(argid),
                                        3,
                                        argType, vals);
        if (vals.size() == 1) {
          ReplaceUtil.replaceMap.put(name,
                                     vals.get(0));
        }
      }
    }
    // With no expected patterns, a case passes whenever the invocation returns without throwing.
    if (parameters.size() > 0) {
      if (MatchUtil.matchOpXXX(outval, parameters, type)) {
        passcase++;
        System.out.println("\tOK!--:)");
      }
      else {
        failurecase++;
        System.out.println("\tFailed!!!--:(((");
        if (!RunOpFlow.ignoreFailureCase) {
          System.exit(1);
        }
      }
    }
    else {
      passcase++;
      System.out.println("\tOK!--:)");
    }

  }

  /**
   * root's children are the operations to run, each with argument child nodes; tree is the view
   * whose model is reloaded after the run.
   */
  public RunOpFlow(MNQMutableTreeNode root, JTree tree) {
    this.root = root;
    this.tree = tree;
  }

  /**
   * For each repetition, every child of root is one operation: replacements are applied and the
   * IOR is set. Arguments are then gathered from its child nodes, the operation is invoked, and
   * the result is judged by MatchUtil.matchOp; any exception counts as a failure.
   */
  public void run() {
    // run opflow
    caseid = 0;
    passcase = 0;
    failurecase = 0;
    repetitions:
    for (int i = 0; i < XmlUtil.num_rep; i++) {
      // A root without children runs nothing, and the report shows zeros.
      if (root.isLeaf()) {
        continue;
      }
      Enumeration children = root.children();
      while (children.hasMoreElements()) {
        MNQMutableTreeNode node = (MNQMutableTreeNode) children.nextElement();

        ReplaceUtil.replace(node);
        OpFlowNode ptNode = (OpFlowNode) (node.getUserObject());
        //修正ior
        ptNode.op.getIor();
        // The node's stored IOR is given to the operation before its arguments are collected.
        ptNode.op.in.setior(ptNode.ior);
        //入参
        List iargs = new Vector();
        List excepts = new Vector();
        Enumeration argNodes = node.children();

        while (argNodes.hasMoreElements()) {
          MNQMutableTreeNode argNode = (MNQMutableTreeNode) argNodes.
              nextElement();
          Args parameter = (Args) (argNode.getUserObject());
          TypeBase arg = parameter.pt;
          // For a CTRegValueList parameter, its selectedRV is used instead of the list itself.
          if (parameter.pt instanceof CTRegValueList) {
            arg = ( (CTRegValueList) parameter.pt).selectedRV;
          }
          // In and inout values are read back from the tree before invoking; out arguments are
          // passed as they are.
          if (parameter instanceof InArgs) {
            arg.getValueFromTree();
            arg.argModes = "in";
            iargs.add(arg);
          }
          else if (parameter instanceof OutArgs) {
            arg.argModes = "out";
            iargs.add(arg);
          }
          else if (parameter instanceof InoutArgs) {
            arg.getValueFromTree();
            arg.argModes = "inout";
            iargs.add(arg);
          }
        }

        //入参结束

        //异常
        List ex = ptNode.op.getExceptions();
        for (int i1 = 0; i1 < ex.size(); i1++) {
          CTExcept exception = ( (IdlExcept) ex.get(i1)).toType();
          excepts.add(exception);
        }
        //异常结束

        List oargs = new Vector();
        // A second pass over the same children collects out and inout arguments in order, skipping
        // in ones.
        argNodes = node.children();

        while (argNodes.hasMoreElements()) {
          MNQMutableTreeNode argNode = (MNQMutableTreeNode) argNodes.
              nextElement();
          Args parameter = (Args) (argNode.getUserObject());
          TypeBase arg = parameter.pt;
          if (parameter.pt instanceof CTRegValueList) {
            arg = ( (CTRegValueList) parameter.pt).selectedRV;
          }
          if (parameter instanceof InArgs) {
          }
          else if (parameter instanceof OutArgs) {
            arg.argModes = "out";
            oargs.add(arg);
          }
          else if (parameter instanceof InoutArgs) {
            arg.argModes = "inout";
            oargs.add(arg);
          }
        }

        OpFlowNode testOp = (OpFlowNode) node.getUserObject();
        MNQmainFrame
            .commonPane.appendln("Execute Operation" + caseid + ":" +
                                 testOp.toString(), "Input");
        caseid++;
        boolean outcome;

        try {
          int iter = testOp.num;
          // The operation runs testOp.num times, and each run repeats while invokeWithoutCompare
          // returns true; outcome is then replaced by the matchOp result.
          while (iter-- > 0) {
            do {
              outcome = DiiImpl.invokeWithoutCompare(testOp.op, iargs,
                  excepts,
                  oargs,
                  MNQmainFrame.
                  caseTree,
                  node,
                  ConfigMan.
                  isTcOutputInClient(),
                  testOp.iter);
            }
            while (outcome);
          }
          //操作所有参数和执行结果
          outcome = MatchUtil.matchOp(node);
        }
        //获取底层异常
        catch (Exception silentAssert) {
          LoggerTool.logStackTrace(silentAssert, LOG);
          outcome = false;

        }

        if (outcome) {
          passcase++;
          MNQmainFrame.commonPane.appendln("\tOK!--:)", "Output");
        }
        else {
          failurecase++;
          MNQmainFrame.commonPane.appendln("\tFailed!!!--:(((", "Output");
          if (!RunOpFlow.ignoreFailureCase) {
            // Ends the whole run, later repetitions too, as in console mode.
            break repetitions;
          }
        }

      }

    }

    // The report goes to the main frame's pane, then the tree view is reloaded from root.
    MNQmainFrame.commonPane.appendln("Test Report:", "Output");
    MNQmainFrame.commonPane.appendln("\tTotal Operation Num:" + caseid);
    MNQmainFrame.commonPane.appendln("\t  Passed:" + passcase);
    MNQmainFrame.commonPane.appendln("\t  Failed:" + failurecase);
    ( (DefaultTreeModel) tree.getModel()).reload(root);

  }
}
