/*
 * Moves operation parameters between a Swing tree of parameter nodes and operation files, and
 * writes CORBA invocation results into that tree. Loading reads path-id/value pairs with OpReader
 * and sets the node that each path of child indexes reaches, growing sequence and array elements
 * as needed; loadOpFlow repeats this for every operation item of a client flow file. Saving walks
 * the tree depth first and writes those pairs. In the XXX form it also writes each argument's Java
 * value as numbered type and value lines, which pnToVal and replaceToVal count again to locate a
 * node. saveResult decodes returned anys by type kind into the same nodes. num_rep and saveResult
 * are static state shared with callers.
 */
package com.brisanix.mnq.xml;

import com.brisanix.mnq.main.MNQmainFrame;
import com.brisanix.mnq.tool.CorbaFacility;
import com.brisanix.mnq.tool.FileUtil;
import com.brisanix.mnq.tool.Warehouse;
import com.brisanix.mnq.tool.idl.Args;
import com.brisanix.mnq.tool.idl.ExceptSequence;
import com.brisanix.mnq.tool.idl.IdlBoxValtype;
import com.brisanix.mnq.tool.idl.IdlInterface;
import com.brisanix.mnq.tool.idl.IdlOperation;
import com.brisanix.mnq.tool.idl.IdlRegValtype;
import com.brisanix.mnq.tool.idl.IdlType;
import com.brisanix.mnq.tool.idl.InArgs;
import com.brisanix.mnq.tool.idl.InoutArgs;
import com.brisanix.mnq.tool.idl.OutArgs;
import com.brisanix.mnq.tool.idl.ReturnArgs;
import com.brisanix.mnq.tool.idl.type.CTArray;
import com.brisanix.mnq.tool.idl.type.CTBasic;
import com.brisanix.mnq.tool.idl.type.CTBoxedValue;
import com.brisanix.mnq.tool.idl.type.CTDeclaration;
import com.brisanix.mnq.tool.idl.type.CTEnum;
import com.brisanix.mnq.tool.idl.type.CTExceptList;
import com.brisanix.mnq.tool.idl.type.CTRegValue;
import com.brisanix.mnq.tool.idl.type.CTRegValueList;
import com.brisanix.mnq.tool.idl.type.CTSequence;
import com.brisanix.mnq.tool.idl.type.CTUnion;
import com.brisanix.mnq.tool.idl.type.StreamValImpl;
import com.brisanix.mnq.tool.idl.type.TypeBase;
import com.brisanix.mnq.ui.ArgsCellEditor;
import com.brisanix.mnq.ui.ArgsTable;
import com.brisanix.mnq.ui.MNQMutableTreeNode;

import java.awt.Component;
import java.io.File;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

import org.omg.CORBA.Any;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.UnknownUserException;
import org.omg.CORBA_2_3.portable.InputStream;
import org.omg.DynamicAny.DynAny;
import org.omg.DynamicAny.DynAnyFactory;
import org.omg.DynamicAny.DynAnyPackage.InvalidValue;
import org.omg.DynamicAny.DynArray;
import org.omg.DynamicAny.DynEnum;
import org.omg.DynamicAny.DynSequence;
import org.omg.DynamicAny.DynStruct;
import org.omg.DynamicAny.DynUnion;
import org.omg.DynamicAny.NameValuePair;

/**
 * Every member is static, so callers share the fields below and the tree, Warehouse, ReplaceUtil
 * and MatchUtil state these methods read and change.
 */
public class XmlUtil {
    /**
     * Cache for the DynAnyFactory, copied from CorbaFacility.factory by getDAF. While
     * CorbaFacility.factory is still null, each getDAF call reads it again.
     */
    private static DynAnyFactory factory = null;

    private static final Logger LOG = Logger.getLogger(XmlUtil.class.getName());

    /**
     * Repeat count of the current client flow. loadOpFlow sets it from the flow file's rep field,
     * using 1 when that field is empty, and saveOpFlow writes it back into the flow header.
     */
    public static int num_rep = 1;

    /**
     * When false, saveResult returns true at once and leaves every result node unchanged.
     */
    public static boolean saveResult = true;

    /**
     * Builds an operation node from an operation file, appends it to parentNode (or inserts it at
     * index when index is 0 or more), and then fills its parameter values through loadOperation.
     * replaceInfo holds up to three '__-__'-separated fields: iteration, count and comments. For
     * example, 'a__-__3__-__note' gives iter 'a', num 3 and comments 'note', while 'a' alone gives
     * num 1 and empty comments. Returns false when the file cannot be opened or loading fails.
     */
    public static boolean addOperation(MNQMutableTreeNode parentNode,
            String file, String replaceInfo, int index) {

        // The limit of 3 keeps any later '__-__' inside the comments field, so comments may
        // contain the separator.
        String[] strs = replaceInfo.split("__-__", 3);
        String iter = strs[0];

        JTree paraTree = MNQmainFrame.caseTree;
        OpFlowNode opfn = new OpFlowNode();

        OpReader opRdr = new OpReader();
        if (!opRdr.open(file))
            return false;
        // Only the operation header is read here. The parameter pairs are read later by
        // loadOperation, which opens the file again.
        OpReader.OpStruct opst = opRdr.getOp();

        opfn.file = file;
        // The operation is found through its qualified class name in Warehouse.cname2node, which
        // maps names to parsed IDL nodes.
        opfn.op = (IdlOperation) Warehouse.cname2node.get(opst.cname);
        opfn.ior = opst.ior;
        opfn.iter = iter;

        if (strs.length < 2) {
            opfn.num = 1;
        } else {
            // A count field that is not numeric throws NumberFormatException, and this method does
            // not catch it.
            opfn.num = new Integer(strs[1]);
        }
        if (strs.length != 3) {
            opfn.comments = "";
        } else {
            opfn.comments = strs[2];
        }
        // The reader is closed before the tree is built because loadOperation opens its own reader
        // on the same file.
        opRdr.close();

        MNQMutableTreeNode opNode = new MNQMutableTreeNode(opfn);
        if (index < 0)
            parentNode.add(opNode);
        else
            parentNode.insert(opNode, index);

        // The label shows the flow node's text and is registered in Warehouse.node2table under the
        // new node, the same map that result and save code use to find a node's table component.
        JLabel label = new JLabel();
        label.setText(opfn.toString());
        Warehouse.node2table.put(opNode, label);

        // Builds one child per argument. Both the Args and its type keep the child in dmtn, which
        // fillParNode and writeElementFromAny use later to add sequence and array elements under
        // the right node.
        List args_list = opfn.op.getAllNodes();
        for (int i = 0; i < args_list.size(); i++) {
            Args args = (Args) args_list.get(i);
            TypeBase pt = args.pt;

            MNQMutableTreeNode tn = new MNQMutableTreeNode(args);
            opNode.add(tn);
            args.dmtn = tn;
            pt.dmtn = tn;

            // The editor component and the default subtree are built before any value is loaded,
            // so the path ids in the file can reach existing children.
            ArgsCellEditor.createTreeCellEditorComponent(tn, paraTree);
            MNQmainFrame.buildParaSibling(tn, pt, paraTree);
        }

        // op is passed as null, so loadOperation skips clearing elements and checking the
        // operation name, neither of which a newly built node needs.
        return loadOperation(null, opNode, file, paraTree);
    }

    /**
     * 
     * @param pn
     *                path id
     * @param pv
     *                parameter value
     * @param opNode
     *                operation node
     * @param paraTree
     *                parameter tree
     * @return true if the value was filled in
     */
    private static boolean fillParNode(String pn, String pv,
            MNQMutableTreeNode opNode, JTree paraTree) {

        // Descends from opNode one path level at a time. pNode always holds the node reached so
        // far, and the value is set on it at the end.
        MNQMutableTreeNode pNode = opNode;
        // A path id is a list of child indexes separated by ':' or '.'. For example, '2.0:1' takes
        // child 2 of opNode, then that node's child 0, then its child 1.
        String[] idLevels = pn.replace('.',':').split(":");
        for (int i = 0; i < idLevels.length; i++) {
            // A level that is not numeric throws NumberFormatException, which reaches
            // loadOperation's catch and stops the whole load.
            int k = Integer.valueOf(idLevels[i]);
            try {
                // An index past the existing children is taken as a sequence or array element that
                // has not been built yet, and the catch below builds it.
                pNode = (MNQMutableTreeNode) pNode.getChildAt(k);
            } catch (ArrayIndexOutOfBoundsException e) {
                /*
                 * if cannot find the parameter node, build it, because it may have variable
                 * length
                 */

                TypeBase pt = getMtnType(pNode);
                MNQMutableTreeNode tn;

                // Only a CTSequence or CTArray node can gain children here. A missing child under
                // any other type returns false, and the pair's value is dropped.
                if (pt instanceof CTSequence) {
                    CTSequence seq = (CTSequence) pt;
                    TypeBase value_type;

                    // The first element reuses the sequence's own element type t_in, and each
                    // later one gets a clone so that every element node holds its own value.
                    // writeElementFromAny follows the same rule.
                    if (seq.dmtn.getChildCount() == 0) {
                        value_type = seq.t_in; // create one node
                    } else {
                        value_type = seq.t_in.cloneType(); // create sibling
                    }

                    // Exactly one element is appended at the end for each missing level, however
                    // far k lies past the last child. The descent then continues from that new
                    // element.
                    tn = new MNQMutableTreeNode(value_type);
                    ((DefaultTreeModel) paraTree.getModel()).insertNodeInto(tn, seq.dmtn, seq.dmtn.getChildCount());
                    // The element type keeps its node so that nested sequences or arrays inside it
                    // can grow under the correct parent later.
                    value_type.dmtn = tn;

                    ArgsCellEditor.createTreeCellEditorComponent(tn, paraTree);
                    MNQmainFrame.buildParaSibling(tn, value_type, paraTree);

                    pNode = tn;
                } else if (pt instanceof CTArray) {
                    CTArray array = (CTArray) pt;
                    TypeBase value_type;

                    // Arrays grow the same way as sequences: t_in for the first element, then a
                    // clone for each later one.
                    if (array.dmtn.getChildCount() == 0) {
                        value_type = array.t_in; // create one node
                    } else {
                        value_type = array.t_in.cloneType(); // create sibling
                    }

                    tn = new MNQMutableTreeNode(value_type);
                    ((DefaultTreeModel) paraTree.getModel()).insertNodeInto(tn, array.dmtn, array.dmtn.getChildCount());
                    value_type.dmtn = tn;

                    ArgsCellEditor.createTreeCellEditorComponent(tn, paraTree);
                    MNQmainFrame.buildParaSibling(tn, value_type, paraTree);

                    pNode = tn;
                } else
                    return false;
                /* end of build */
            }
        }

        // The value string goes to the type of the node the path reached, which turns it into that
        // node's value.
        TypeBase pt = getMtnType(pNode);
        pt.setValueToTree(pv);

        return true;
    }

    /**
     * Builds the name shown for the type inside an any. The repository id is reduced to a
     * '::'-scoped name; for example, 'IDL:Mod/Sub/T:1.0' becomes '::Mod::Sub::T'. That name is
     * then replaced by the first of at's choice labels (getMutiValue) that it ends with. When
     * reading the id throws, as CORBA does for basic kinds without a repository id, the kind's IDL
     * keyword is returned instead.
     */
    private static String getAnyDisplayName(Any any, TypeBase at) {
        String anytype = "void";
        try {
            String id = any.type().id();
            System.out.println(id);
            // Group 1 captures the slash-separated name between 'IDL:' and the version suffix. If
            // the id does not match, anytype stays 'void' and becomes '::void' unless a label
            // matches.
            Pattern p = Pattern.compile(
                    "IDL:((?>\\w*\\.*\\w*)*+(?>/\\w*)*+):1.0", Pattern.DOTALL);
            Matcher m = p.matcher(id);
            if (m.find()) {
                anytype = m.group(1);
            } else {
                System.out.println("unknow id=" + id);
            }
            // Adding the leading slash before the replacement yields a leading '::', so 'Mod/T'
            // becomes '::Mod::T', the scoped form the labels are compared against.
            anytype = "/" + anytype;
            anytype = anytype.replaceAll("/", "::");

            String[] any_disp = at.getMutiValue();
            // The first label the scoped name ends with wins. For example, with labels 'X' and
            // 'T', '::Mod::T' becomes 'T'.
            for (int i = 0; i < any_disp.length; i++) {
                if (anytype.endsWith(any_disp[i])) {
                    anytype = any_disp[i];
                    break;
                }
            }
        } catch (Exception e) {

            // Reached when the id cannot be read. Kinds not listed print a message and fall
            // through to return anytype, which is still 'void' when the failure came from id().
            switch (any.type().kind().value()) {
            case TCKind._tk_void:
                return "void";
            case TCKind._tk_short:
                return "short";
            case TCKind._tk_long:
                return "long";
            case TCKind._tk_ushort:
                return "unsigned short";
            case TCKind._tk_ulong:
                return "unsigned long";
            case TCKind._tk_float:
                return "float";
            case TCKind._tk_double:
                return "double";
            case TCKind._tk_boolean:
                return "boolean";
            case TCKind._tk_char:
                return "char";
            case TCKind._tk_octet:
                return "octet";
            case TCKind._tk_any:
                return "any";
            case TCKind._tk_string:
                return "string";
            case TCKind._tk_longlong:
                return "long long";
            case TCKind._tk_ulonglong:
                return "unsigned long long";
            case TCKind._tk_longdouble:
                return "long double";
            case TCKind._tk_wchar:
                return "wchar";
            case TCKind._tk_wstring:
                return "wstring";
            default:
                System.out.println("unknown basic type="
                        + any.type().kind().value());
            }
        } // end of catch
        System.out.println("anytype=" + anytype);
        return anytype;
    }

    /**
     * Returns CorbaFacility.factory and caches it in factory once it is non-null. Every DynAny
     * decoding in writeElementFromAny goes through here.
     */
    private static DynAnyFactory getDAF() {
        if (factory == null)
            factory = CorbaFacility.factory;

        return factory;
    }

    /**
     * Reads a union discriminator through the getter that matches its kind and returns it as text.
     * For example, a long discriminator of 3 gives '3', and an enum gives its label name. Any
     * other kind, or a failed read, prints a message and returns ''. writeElementFromAny passes
     * the text to the union node to select the branch.
     */
    private static String getDiscrimitorName(DynAny da, TCKind discrimitorType) {
        try {
            switch (discrimitorType.value()) {
            case TCKind._tk_short:
                return "" + da.get_short();
            case TCKind._tk_long:
                return "" + da.get_long();
            case TCKind._tk_ushort:
                return "" + da.get_ushort();
            case TCKind._tk_ulong:
                return "" + da.get_ulong();
            case TCKind._tk_float:
                return "" + da.get_float();
            case TCKind._tk_double:
                return "" + da.get_double();
            case TCKind._tk_boolean:
                return "" + da.get_boolean();
            case TCKind._tk_char:
                return "" + da.get_char();
            case TCKind._tk_enum:
                return ((DynEnum) da).get_as_string();
            case TCKind._tk_longlong:
                return "" + da.get_longlong();
            case TCKind._tk_ulonglong:
                return "" + da.get_ulonglong();
            default:
                System.out.println("unknow discrimtor="
                        + discrimitorType.value());
            }
        } catch (Exception e) {
            System.out.println("unknow discrimtor=" + discrimitorType.value());
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the type behind a tree node. Argument nodes carry an Args whose pt is the type, and
     * nodes below them carry the TypeBase directly. Any other user object makes the cast throw
     * ClassCastException.
     */
    public static TypeBase getMtnType(MNQMutableTreeNode mtn) {
        TypeBase pt = null;
        Object obj = mtn.getUserObject();
        if (obj instanceof Args) {
            pt = ((Args) obj).pt;
        } else {
            pt = (TypeBase) obj;
        }
        return pt;
    }

    /**
     * Fills opNode's parameter nodes from the pairs in file. When op is non-null (a reload), it
     * first removes existing sequence and array elements and returns false if the file's operation
     * name differs from op.cName. Otherwise it sets the file's IOR on the operation's parent
     * interface node, unless that IOR is the text 'null'. Each pair then goes through fillParNode,
     * and a pair that cannot be placed is skipped silently. Any exception is reported on the
     * common pane and returns false.
     */
    public static boolean loadOperation(IdlOperation op,
            MNQMutableTreeNode opNode, String file, JTree paraTree) {

        /*
         * some node in tree is not filled if the file is not right recommend
         * reload again
         */

        try {
            /* Open the reader to read from file */
            OpReader opRdr = new OpReader();
            if (!opRdr.open(file)) {
                return false;
            }

            // Clearing first lets fillParNode rebuild exactly the elements the file lists. Without
            // it, old elements would stay next to the reloaded ones, and higher indexes would land
            // on old nodes.
            if (op != null) {
                /* remove sequence and array nodes for reload */
                for (Enumeration e = opNode.children(); e.hasMoreElements();) {
                    removeSeqArray((MNQMutableTreeNode) e.nextElement());
                }
                ((DefaultTreeModel) paraTree.getModel()).nodeStructureChanged(opNode);

                /* check operation and set ior for run after load */
                OpReader.OpStruct opst = opRdr.getOp();
                // On a name mismatch, the sequence and array elements have already been removed,
                // so the tree is left cleared.
                if (!opst.cname.equals(op.cName)) {
                    opRdr.close();
                    return false;
                } else {
                    // The text 'null' is what saveOpName stores for plugin operations. Any other
                    // IOR is set on the IdlInterface held by the parent of op's node.
                    if (!opst.ior.equals("null"))
                        ((IdlInterface) ((MNQMutableTreeNode) op.dmtn
                                .getParent()).getUserObject()).setior(opst.ior);
                }
            }

            /* Load data from file to the operation node */
            while (!opRdr.eof()) {
                OpReader.ParStruct parst = opRdr.getNextPar();
                // fillParNode's result is ignored, so a path that cannot be resolved loses only
                // that one value.
                fillParNode(parst.id, parst.value, opNode, paraTree); // filling
            }

            opRdr.close();
        } catch (Exception e) {
            MNQmainFrame.commonPane
                    .appendln("fail to loadOperation:" + e.getMessage());
            return false;
        } // end of catch

        return true;
    }

    /**
     * Rebuilds fileNode from a client flow file. It reads num_rep, then handles items in file
     * order: an operation file item adds an operation node, a replace item registers a
     * replacement, and a pattern item registers a match pattern. Returns false when the file
     * cannot be opened, the flow type is not CLIENT_FLOW, an operation fails to load, or an
     * exception occurs; only the exception case is reported on the common pane.
     */
    public static boolean loadOpFlow(MNQMutableTreeNode fileNode, String opf_filename) {

        // Replace and match state, and the old children, are cleared only when fileNode already
        // has children. Loading into a leaf keeps any existing ReplaceUtil and MatchUtil entries.
        if (fileNode.isLeaf()==false) {
            ReplaceUtil.clearAll();
            MatchUtil.clearAll();
            fileNode.removeAllChildren(true);
        }

        try {
            OpFlowReader opRdr = new OpFlowReader();
            if (!opRdr.open(opf_filename)) {
                return false;
            }

            if (!opRdr.getFlowType().equals(OpFlowWriter.CLIENT_FLOW)) {
                return false;
            } // end of if ()

            // An empty rep field means one repetition. A non-numeric field throws, and the catch
            // below turns that into false.
            String rep = opRdr.getFlowRep();
            if (rep.equals("")) {
                num_rep = 1;
            } else {
                num_rep = Integer.parseInt(rep);
            } // end of if ()

            /* Load data from file to the operation nodes */
            while (!opRdr.eof()) {
                OpFlowReader.FlowItemStruct item_st = opRdr.getNextItem();

                if (item_st.type.equals(OpFlowWriter.FILE_ITEM)) {
                    // The operation file named in value1 is joined with the platform separator to
                    // a directory derived from the flow file name.
                    String dir = FileUtil.getFileWithoutPosix(opf_filename);
                    String op_filename = dir + File.separator + item_st.value1;
                    
                    // An index of -1 appends the node. value2 carries the iter/num/comments text
                    // that addOperation splits. A failing operation stops the load, but nodes
                    // already added remain.
                    if (!addOperation(fileNode, op_filename, item_st.value2, -1)) {
                        return false;
                    }
                } else if (item_st.type.equals(OpFlowWriter.REPLACE_ITEM)) {
                    // saveOpFlow writes replace and pattern items after their operation's
                    // FILE_ITEM, so the nodes their path ids name already exist when these items
                    // are read. Item types not tested here, such as REPLACE_FROM, REPLACE_TO,
                    // PATTERN_ITEM_XXX and FILE_END, are skipped.
                    ReplaceUtil.setRepParameterById(item_st.value1,item_st.value2);
                } else if (item_st.type.equals(OpFlowWriter.PATTERN_ITEM)) {
                    MatchUtil.setPattern(ReplaceUtil.pathId2node(item_st.value1, fileNode),
                            item_st.value2);
                }
            } // end of while ()

            opRdr.close();
        } catch (Exception e) {
            MNQmainFrame.commonPane.appendln("fail to load test suit:"
                    + e.getClass() + ": " + e.getMessage());
            return false;
        } // end of catch

        return true;
    }

    /*
     * Remove the children of sequence and array nodes below the given node
     */
    private static void removeSeqArray(MNQMutableTreeNode pNode) {
        TypeBase pt = getMtnType(pNode);
        // The recursion stops at the first sequence or array on each branch, because removing that
        // node's children removes every nested element below it as well.
        if (pt instanceof CTSequence || pt instanceof CTArray) {
            pNode.removeAllChildren(true);
            return;
        }
        for (Enumeration e = pNode.children(); e.hasMoreElements();) {
            removeSeqArray((MNQMutableTreeNode) e.nextElement());
        }
    }

    /**
     * Writes pNode and all its descendants, depth first, as path-id/value pairs, with path ids
     * taken relative to root. Basic and enum nodes write the case label of their value. Basic
     * 'any' nodes, unions, exception lists and value-type lists write the input value of their
     * ArgsTable from Warehouse.node2table. Other types, such as structs, sequences and arrays,
     * write nothing themselves and only their descendants produce pairs.
     */
    private static boolean saveNodeFromTree(OpWriter opWr,
            MNQMutableTreeNode pNode, MNQMutableTreeNode root) {

        TypeBase pt = getMtnType(pNode);
        // Refreshes pt from the tree before pt.val is read by toCaseLabel below.
        pt.getValueFromTree();

        String pathId = ReplaceUtil.getNodePathId(pNode, root);

        if (pt instanceof CTBasic) {
            // rdn equal to 'any' marks a basic node whose value is taken from its ArgsTable rather
            // than from val.
            if (pt.rdn != null && pt.rdn.equals("any")) {
                ArgsTable at = (ArgsTable) Warehouse.node2table.get(pNode);
                opWr.writeNextPar(pathId, at.getInputValue());
            } else
                opWr.writeNextPar(pathId, pt.toCaseLabel(pt.val));
        } else if (pt instanceof CTEnum) {
            opWr.writeNextPar(pathId, pt.toCaseLabel(pt.val));
        } else if (pt instanceof CTUnion) {
            ArgsTable at = (ArgsTable) Warehouse.node2table.get(pNode);
            opWr.writeNextPar(pathId, at.getInputValue());
        } else if (pt instanceof CTExceptList || pt instanceof CTRegValueList) {
            ArgsTable at = (ArgsTable) Warehouse.node2table.get(pNode);
            opWr.writeNextPar(pathId, at.getInputValue());
        }

        if (pNode.isLeaf()) {
            return true;
        } else {
            // Children are written in index order. loadOperation depends on this when it rebuilds
            // sequence elements: an element's pairs must come before those of any later element.
            for (Enumeration e = pNode.children(); e.hasMoreElements();) {
                if (!saveNodeFromTree(opWr,
                        (MNQMutableTreeNode) e.nextElement(), root)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Writes the operation header. Operations whose class name has the plugin prefix below get the
     * IOR text 'null', which loadOperation skips on reload, so a stale reference is never applied
     * to them. All other operations store saveIor.
     */
    private static boolean saveOpName(OpWriter opWr, String opName,
            String cName, String key, String saveIor) {
        if (cName.startsWith("::UCS::IOpFlowNodePlugin")) {
            if (!opWr.writeOp(opName, cName, key, "null")) {
                return false;
            }
        } else {
            if (!opWr.writeOp(opName, cName, key, saveIor)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Writes op's header and its path-id/value pairs to file, without the XXX lines. Returns false
     * if the file cannot be opened or any write reports failure.
     */
    public static boolean saveOperation(IdlOperation op,
            MNQMutableTreeNode opNode, String file) {

        OpWriter opWr = new OpWriter();
        if (!opWr.open(file)) {
            return false;
        }

        if (!saveOpName(opWr, op.toString(), op.cName, op.key, op.getIor())) {
            return false;
        } // end of if ()

        /* save data from tree to file */
        for (Enumeration e = opNode.children(); e.hasMoreElements();) {
            if (!saveNodeFromTree(opWr, (MNQMutableTreeNode) e.nextElement(),
                    opNode)) {
                return false;
            }
        }

        opWr.close();
        return true;
    }

    /**
     * Does the same as saveOperation, then appends the XXX form. The In, Inout, Out and Return
     * argument children are numbered 0, 1, ... in child order; other children, such as an
     * exception list, get no number and write no XXX lines.
     */
    public static boolean saveOperationBoth(IdlOperation op,
            MNQMutableTreeNode opNode, String file) {

        OpWriter opWr = new OpWriter();
        if (!opWr.open(file)) {
            return false;
        }

        if (!saveOpName(opWr, op.toString(), op.cName, op.key, op.getIor())) {
            return false;
        } // end of if ()

        /* save data from tree to file */
        for (Enumeration e = opNode.children(); e.hasMoreElements();) {
            if (!saveNodeFromTree(opWr, (MNQMutableTreeNode) e.nextElement(),
                    opNode)) {
                return false;
            }
        }

        /* save data from tree to XXX file */
        int i = 0;
        // i advances only for argument nodes, so it stays equal to the argument index that
        // replaceObjectFromXXX and the XXX readers expect.
        for (Enumeration e = opNode.children(); e.hasMoreElements();) {
            MNQMutableTreeNode childNode = (MNQMutableTreeNode) e.nextElement();
            Object obj = childNode.getUserObject();
            if (obj instanceof InArgs || obj instanceof InoutArgs
                    || obj instanceof OutArgs || obj instanceof ReturnArgs) {
                if (!saveArgsFromTreeXXX(opWr, (Args) obj, i)) {
                    return false;
                }
                i++;
            } else {
                continue;
            }
        }

        opWr.close();
        return true;
    }

    /**
     * Works like saveOperationBoth but stores the caller's saveIor in the header instead of
     * op.getIor(). saveOpFlow passes the IOR recorded on the flow node, so the flow file keeps the
     * reference it was loaded with.
     */
    public static boolean saveOperationBothInOPF(IdlOperation op,
            MNQMutableTreeNode opNode, String file, String saveIor) {

        OpWriter opWr = new OpWriter();
        if (!opWr.open(file)) {
            return false;
        }

        if (!saveOpName(opWr, op.toString(), op.cName, op.key, saveIor)) {
            return false;
        } // end of if ()

        /* save data from tree to file */
        for (Enumeration e = opNode.children(); e.hasMoreElements();) {
            if (!saveNodeFromTree(opWr, (MNQMutableTreeNode) e.nextElement(),
                    opNode)) {
                return false;
            }
        }

        /* save data from tree to XXX file */
        int i = 0;
        for (Enumeration e = opNode.children(); e.hasMoreElements();) {
            MNQMutableTreeNode childNode = (MNQMutableTreeNode) e.nextElement();
            Object obj = childNode.getUserObject();
            if (obj instanceof InArgs || obj instanceof InoutArgs
                    || obj instanceof OutArgs || obj instanceof ReturnArgs) {
                if (!saveArgsFromTreeXXX(opWr, (Args) obj, i)) {
                    return false;
                }
                i++;
            } else {
                continue;
            }
        }

        opWr.close();
        return true;
    }

    /**
     * Writes only the header and the XXX lines, with no path-id pairs, so loadOperation would find
     * no parameters in this file.
     */
    public static boolean saveOperationXXX(IdlOperation op,
            MNQMutableTreeNode opNode, String file) {

        OpWriter opWr = new OpWriter();
        if (!opWr.open(file)) {
            return false;
        }

        if (!saveOpName(opWr, op.toString(), op.cName, op.key, op.getIor())) {
            return false;
        } // end of if ()

        /* save data from tree to XXX file */
        int i = 0;
        for (Enumeration e = opNode.children(); e.hasMoreElements();) {
            MNQMutableTreeNode childNode = (MNQMutableTreeNode) e.nextElement();
            Object obj = childNode.getUserObject();
            if (obj instanceof InArgs || obj instanceof InoutArgs
                    || obj instanceof OutArgs || obj instanceof ReturnArgs) {
                if (!saveArgsFromTreeXXX(opWr, (Args) obj, i)) {
                    return false;
                }
                i++;
            } else {
                continue;
            }
        }

        opWr.close();
        return true;
    }

    private static boolean saveArgsFromTreeXXX(OpWriter opWr, Args args, int i) {

        TypeBase pt = args.pt;
        int j = 2;

        opWr.writeNextParXXX(i, j, args.toString());
        j++;

        pt.getValueFromTree();
        return saveObjectToXXX(opWr, pt.val, i, j) >= 0;
    }

    /**
     * Writes obj from line j and returns the next free line. Arrays and lists write their type,
     * then the element count, then each element in turn, e.g. a List of two Integers uses 2 + 2×2
     * = 6 lines. A null takes the one line "null". An unsupported type writes nothing and returns
     * j unchanged.
     */
    private static int saveObjectToXXX(OpWriter opWr, Object obj, int i, int j) {
        if (obj instanceof Object[]) {
            Object[] v = (Object[]) obj;
            opWr.writeNextParXXX(i, j, "java.lang.Object[]");
            j++;
            opWr.writeNextParXXX(i, j, v.length + "");
            j++;
            for (int m = 0; m < v.length; m++) {
                j = saveObjectToXXX(opWr, v[m], i, j);
            }
            return j;
        } else if (obj instanceof List) {
            List v = (List) obj;
            opWr.writeNextParXXX(i, j, "java.util.List");
            j++;
            opWr.writeNextParXXX(i, j, v.size() + "");
            j++;
            for (int m = 0; m < v.size(); m++) {
                j = saveObjectToXXX(opWr, v.get(m), i, j);
            }
            return j;
        } else if (obj instanceof org.omg.CORBA.Object) {
            org.omg.CORBA.Object intf = (org.omg.CORBA.Object) obj;
            opWr.writeNextParXXX(i, j, "java.lang.String");
            j++;
            String str_ior = "";
            try {
                str_ior = CorbaFacility.orb.object_to_string(intf);
            } catch (Exception e) {
            }
            opWr.writeNextParXXX(i, j, str_ior);
            j++;
            return j;
        } else if (obj instanceof Any) {
            Any any = (Any) obj;
            opWr.writeNextParXXX(i, j, "org.omg.CORBA.Any");
            j++;
            List v = anyToObject(any, opWr, i, j);
            return saveObjectToXXX(opWr, v.get(0), i, ((Integer) v.get(1)).intValue());
        } else if (obj instanceof Float) {
            opWr.writeNextParXXX(i, j, "java.lang.Float");
            j++;
            opWr.writeNextParXXX(i, j, obj.toString());
            j++;
            return j;
        } else if (obj instanceof Double) {
            opWr.writeNextParXXX(i, j, "java.lang.Double");
            j++;
            opWr.writeNextParXXX(i, j, obj.toString());
            j++;
            return j;
        } else if (obj instanceof Short) {
            opWr.writeNextParXXX(i, j, "java.lang.Short");
            j++;
            opWr.writeNextParXXX(i, j, obj.toString());
            j++;
            return j;
        } else if (obj instanceof Integer) {
            opWr.writeNextParXXX(i, j, "java.lang.Integer");
            j++;
            opWr.writeNextParXXX(i, j, obj.toString());
            j++;
            return j;
        } else if (obj instanceof Long) {
            opWr.writeNextParXXX(i, j, "java.lang.Long");
            j++;
            opWr.writeNextParXXX(i, j, obj.toString());
            j++;
            return j;
        } else if (obj instanceof Character) {
            opWr.writeNextParXXX(i, j, "java.lang.Character");
            j++;
            opWr.writeNextParXXX(i, j, obj.toString());
            j++;
            return j;
        } else if (obj instanceof Boolean) {
            opWr.writeNextParXXX(i, j, "java.lang.Boolean");
            j++;
            opWr.writeNextParXXX(i, j, obj.toString());
            j++;
            return j;
        } else if (obj instanceof Byte) {
            opWr.writeNextParXXX(i, j, "java.lang.Byte");
            j++;
            opWr.writeNextParXXX(i, j, obj.toString());
            j++;
            return j;
        } else if (obj instanceof String) {
            opWr.writeNextParXXX(i, j, "java.lang.String");
            j++;
            opWr.writeNextParXXX(i, j, obj.toString());
            j++;
            return j;
        } else if (obj == null) {
            // A member with no value (one of a value type's own type) keeps its place in its
            // list with the type line "null" alone, which replaceObjectFromXXX reads back.
            opWr.writeNextParXXX(i, j, "null");
            j++;
            return j;
        } else {
            return j;
        }
    }

    /**
     * Writes the client flow file. The header carries num_rep. Then, for each operation node in
     * order, it saves the operation file, writes a FILE_ITEM, writes REPLACE_FROM lines,
     * REPLACE_ITEM and REPLACE_TO pairs, PATTERN_ITEM and PATTERN_ITEM_XXX pairs, and finally
     * FILE_END. A failed write returns false at once. Otherwise the result is the writer's close
     * result.
     */
    public static boolean saveOpFlow(MNQMutableTreeNode fileNode, String opf_filename) {

        // Open the writer
        OpFlowWriter opWr = new OpFlowWriter();
        if (!opWr.open(opf_filename)) {
            return false;
        } // end of if ()

        opWr.writeFlowType(OpFlowWriter.CLIENT_FLOW, num_rep + "");

        ReplaceUtil.rebuildXXX();

        /* save data from tree to file */
        for (Enumeration e = fileNode.children(); e.hasMoreElements();) {
            MNQMutableTreeNode opNode = (MNQMutableTreeNode) e.nextElement();
            OpFlowNode opfn = (OpFlowNode) opNode.getUserObject();
            
            // An operation file outside the writer's ops_dir is saved under ops_dir with the same
            // file name, while the FILE_ITEM still records opfn.file as it was.
            String file=FileUtil.getDirOfFile(opfn.file);
            String filename=FileUtil.getNameOfFile(opfn.file);
            String fullname;
            if (file.equals(opWr.ops_dir)==false) {
                fullname=opWr.ops_dir+File.separator+filename;
            } else {
                fullname=opfn.file;
            }

            if (!saveOperationBothInOPF(opfn.op, opNode, fullname, opfn.ior)) {
                return false;
            } // end of if ()

            // The second field uses the same '__-__' layout that addOperation splits when the flow
            // is loaded.
            if (!opWr.writeNextItem(OpFlowWriter.FILE_ITEM, opfn.file, opfn.iter
                    + "__-__" + opfn.num + "__-__" + opfn.comments)) {
                return false;
            } // end of if ()

            // Path ids listed for this node in ReplaceUtil.fromList each become a REPLACE_FROM
            // line through pnToVal, with the path id itself as the value. A path id that pnToVal
            // maps to null, such as the operation node itself, writes nothing.
            Object obj = ReplaceUtil.fromList.get(opNode);
            if (obj != null) {
                List list = (List) obj;
                for (int k = 0; k < list.size(); k++) {
                    String from = (String) list.get(k);
                    String pnValue = pnToVal(from, from);
                    if (pnValue != null) {
                        if (!opWr.writeNextItem(OpFlowWriter.REPLACE_FROM, pnValue, "")) {
                            return false;
                        } // end of if ()
                    } // end of if ()
                }
            }

            List repList = ReplaceUtil.getRepList(opNode);
            if (repList != null && repList.size() > 0) {
                for (int k = 0; k < repList.size(); k++) {
                    RepNode rn = (RepNode) repList.get(k);
                    if (!opWr.writeNextItem(OpFlowWriter.REPLACE_ITEM, rn.sid, rn.tid)) {
                        return false;
                    }

                    // Each replace pair is followed by its encoded form 'argument;_;cid;_;target'
                    // from replaceToVal, written as REPLACE_TO.
                    String rt = replaceToVal(rn.sid, rn.tid);
                    if (rt != null) {
                        if (!opWr.writeNextItem(OpFlowWriter.REPLACE_TO, rt, "")) {
                            return false;
                        } // end of if ()
                    } // end of if ()
                }
            }

            List pnList = MatchUtil.getPatternList(opNode);
            if (pnList != null && pnList.size() > 0) {
                for (int k = 0; k < pnList.size(); k++) {
                    PatternNode rn = (PatternNode) pnList.get(k);
                    if (!opWr.writeNextItem(OpFlowWriter.PATTERN_ITEM, rn.nodeid, rn.pattern)) {
                        return false;
                    } // end of if ()
                    
                    // Each pattern is followed by its encoded form from pnToVal, where an enum
                    // pattern that names a member becomes that member's index.
                    String rt = pnToVal(rn.nodeid, rn.pattern);
                    if (rt != null) {
                        if (!opWr.writeNextItem(OpFlowWriter.PATTERN_ITEM_XXX, rt, "")) {
                            return false;
                        } // end of if ()
                    } // end of if ()
                }
            } // end of if ()

            // FILE_END marks the end of one operation's block. loadOpFlow skips this item type.
            if (!opWr.writeNextItem(OpFlowWriter.FILE_END, "", "")) {
                return false;
            } // end of if ()
        }

        return opWr.close();
    } // end of saveOpFlow

    /**
     * Encodes a node reference as 'argument;_;cid;_;value'. argument is the second level of the
     * path id, and cid is the XXX line where the node's value lies within that argument's XXX
     * form. For example, pn '0:2:1' gives argument '2', with the Args read from node '0.2'. The
     * operation node itself returns at once, with fixed path and cid fields.
     */
    public static String replaceToVal(String pn, String value) {
        String path = null;
        Object obj = ReplaceUtil.pathId2node(pn, MNQmainFrame.top_CaseTree)
                .getUserObject();
        String cid = null;
        Args args = null;
        TypeBase pt = null;

        if (obj instanceof OpFlowNode) {
            return "null" + ";_;" + "88_88" + ";_;" + value;
        } else if (obj instanceof Args) {
            // For an argument node, the Args is the node itself, so the target type and the
            // argument's type are the same.
            String[] levels = pn.replace('.', ':').split(":");
            path = levels[1];
            args = (Args) obj;
            pt = args.pt;
        } // end of if ()

        // For a node below an argument, the Args is looked up from the first two levels of the
        // path id, because cid must be counted from the start of the whole argument.
        if (obj instanceof TypeBase) {
            String[] levels = pn.replace('.', ':').split(":");
            path = levels[1];
            pt = (TypeBase) obj;
            args = (Args) ReplaceUtil.pathId2node(
                    levels[0] + "." + levels[1], MNQmainFrame.top_CaseTree)
                    .getUserObject();
        } // end of if ()

        pt.check = true; // prepare to collect cid
        args.pt.getValueFromTree();
        List array = new Vector();
        findLinInObectXXX(args.pt.val, 3, array);
        // At least one null must be met in the value; otherwise the list is empty and get(0)
        // throws.
        cid = array.get(0).toString();
        pt.check = false;// end up to collect cid

        return path + ";_;" + cid + ";_;" + value;
    } // end of replaceToVal

    /**
     * Works like replaceToVal, with these differences. It returns null for an operation node and
     * uses cid -1 for an ExceptSequence argument node. It counts lines in the selected exception
     * or selected value-type choice when the argument holds one. For an enum target, it replaces a
     * value that matches a member name (ignoring case) with that member's index. For example,
     * 'green' with members red, green gives '1'.
     */
    public static String pnToVal(String pn, String value) {
        String path = null;
        Object obj = ReplaceUtil.pathId2node(pn, MNQmainFrame.top_CaseTree)
                .getUserObject();
        String cid = null;
        Args args = null;
        TypeBase pt = null;

        if (obj instanceof OpFlowNode) {
            return null;
        } else if (obj instanceof Args) {
            String[] levels = pn.replace('.', ':').split(":");
            path = levels[1];
            args = (Args) obj;
            pt = args.pt;
            if (args instanceof ExceptSequence) {
                return path + ";_;" + -1 + ";_;" + value;// -1 represents the except sequence node
            } // end of if ()
        } // end of if ()

        if (obj instanceof TypeBase) {
            String[] levels = pn.replace('.', ':').split(":");
            path = levels[1];
            pt = (TypeBase) obj;
            args = (Args) ReplaceUtil.pathId2node(
                    levels[0] + "." + levels[1], MNQmainFrame.top_CaseTree)
                    .getUserObject();
        } // end of if ()

        pt.check = true; // prepare to collect cid
        TypeBase vt = null;
        // For exception lists and value-type lists, the counted value is that of the current
        // selection, which writeElementFromAny updates through selectedRV when a derived value
        // type arrives.
        if (args instanceof ExceptSequence) {
            ((CTExceptList) args.pt).selectedExcept.getValueFromTree();
            vt = ((CTExceptList) args.pt).selectedExcept;
        } else if (args.pt instanceof CTRegValueList) {
            ((CTRegValueList) args.pt).selectedRV.getValueFromTree();
            vt = ((CTRegValueList) args.pt).selectedRV;
        } else {
            args.pt.getValueFromTree();
            vt = args.pt;
        } // end of if ()

        List array = new Vector();
        findLinInObectXXX(vt.val, 3, array);
        cid = array.get(0).toString();
        pt.check = false;// end up to collect cid

        // A value that matches no member name is kept unchanged, so a numeric pattern passes
        // through as written.
        if (pt instanceof CTEnum) {
            CTEnum ct = (CTEnum) pt;
            for (int i = 0; i < ct.mems.size(); i++) {
                if (value.equalsIgnoreCase((String) ct.mems.get(i))) {
                    value = new Integer(i).toString();
                    break;
                }
            }
        }

        return path + ";_;" + cid + ";_;" + value;
    } // end of pnToVal


    /**
     * Writes an invocation's outcome into the argument nodes under rootNode, matching nodes by the
     * prefix of their label. 'return ' receives anyReturn, 'Exceptions' receives the user
     * exception (or 'None' when there is none), and 'in ' and all other nodes take values.get(i).
     * i counts every child, return and exception nodes included, so values must be indexed by
     * child position. When except is set, return and non-'in' nodes are rebuilt empty, and 'in'
     * nodes keep their old values.
     */
    public static boolean saveResult(IdlOperation op, List values, Any anyReturn,
            Exception except, final JTree jt, MNQMutableTreeNode rootNode) {

        if (saveResult==false) {
            return true;
        } // end of if ()
        // save data from operation to tree
        MNQMutableTreeNode tn;
        LOG.info("saveResult to tree...");
        int i = 0;
        for (Enumeration e = rootNode.children(); e.hasMoreElements();) {
            tn = (MNQMutableTreeNode) e.nextElement();

            // The return node is rebuilt when an exception occurred, so an old return value is not
            // left displayed.
            if (tn.toString().startsWith("return ")) {
                if (except == null) {
                    writeElementFromAny(tn, anyReturn, anyReturn.type(), jt);
                } else {
                    // Reset return node while exception invoked.
                    tn.removeAllChildren(true);
                    MNQmainFrame.buildParaSibling(tn, ((Args) tn.getUserObject()).pt, jt);
                }
            } else if (tn.toString().startsWith("Exceptions")) {
                if (except != null) {
                    try {
                        // Only an UnknownUserException carries the exception as an any. Any other
                        // Exception fails the cast, and only a message is shown.
                        UnknownUserException uue = (UnknownUserException) except;
                        writeElementFromAny(tn, uue.except, uue.except.type(), jt);
                    } catch (Exception ex) {
                        MNQmainFrame.commonPane
                                .appendln("Can not save Except to tree: "
                                        + except.getMessage());
                    }
                } else {
                    ((Args) tn.getUserObject()).pt.setValueToTree("None");
                    ((DefaultTreeModel) jt.getModel())
                            .reload(tn);
                }
            } else if (tn.toString().startsWith("in ")) {
                // An index past the end of values leaves the node untouched.
                if (except == null && i < values.size()) {
                    Any any = (Any) values.get(i);
                    writeElementFromAny(tn, any, any.type(), jt);
                }
            } else {
                if (except == null) {
                    if (i < values.size()) {
                        Any any = (Any) values.get(i);
                        writeElementFromAny(tn, any, any.type(), jt);
                    }
                } else {
                    // Reset with/out node while exception invoked.
                    tn.removeAllChildren(true); 
                    MNQmainFrame.buildParaSibling(tn, ((Args) tn.getUserObject()).pt, jt);
                }
            }
            // i advances for every child, including nodes whose branch wrote nothing.
            i++;
        }

        LOG.info("saveResult success");

        return true;
    }

    /**
     * Sets node tn and its subtree from result, dispatching on the kind of type after aliases are
     * removed. It first goes down through declaration, boxed-value and value-list wrappers to the
     * node holding the real value type. When a received value type's id differs from the node's,
     * it switches the enclosing value list to the matching choice. Sequences and arrays are
     * rebuilt to the received length, and structs, exceptions and value types fill existing
     * children by position. Exceptions are printed, which stops the update at that point.
     */
    private static void writeElementFromAny(MNQMutableTreeNode tn, Any result,
            TypeCode type, JTree jt) {
        try {
            MNQMutableTreeNode childTn = tn;
            Object obj = tn.getUserObject();
            TypeBase tb;
            if (obj instanceof Args) {
                tb = ((Args) obj).pt;
            } else {
                tb = (TypeBase) obj;
            }
            TypeBase semanticTb = null;

            // descend to the node holding the actual value type
            while (tb instanceof CTDeclaration || tb instanceof CTBoxedValue || tb instanceof CTRegValueList) {
                childTn = (MNQMutableTreeNode) childTn.getFirstChild();
                semanticTb = tb;
                tb = (TypeBase) childTn.getUserObject();
            }
            
            TypeCode ttc = type;
            // Aliases are removed so that a typedef of, for example, long is decoded as long.
            while (ttc.kind() == TCKind.tk_alias)
                ttc = ttc.content_type();
            
            // vid is the received value's repository id, which may name a type derived from the
            // declared one. It is null for nodes that do not hold a value type, so the switch
            // below runs only for value types.
            String vid = tb instanceof CTRegValue ? valueId(ttc, result) : null;
            if (vid != null && !vid.equalsIgnoreCase(tb.id)) {
                CTRegValueList typeUnion = (CTRegValueList) semanticTb;

                // Each choice string is turned into a type so its id can be compared. The matching
                // choice is selected in the list's ArgsTable and gets a freshly built node in
                // place of the old children. selectedRV and selectedRVstr record it, and pnToVal
                // later reads selectedRV.
                for (int i = 0; i < typeUnion.rvList.size(); i++) {
                    String each = (String) typeUnion.rvList.get(i);
                    TypeBase tbrv = IdlRegValtype.stringToType(each, null);

                    String id = tbrv.id;

                    if (vid.equalsIgnoreCase(id)) {
                        Component at = (Component) Warehouse.node2table
                                .get(typeUnion.dmtn);

                        if (at != null && at instanceof ArgsTable) {
                            ((ArgsTable) at).setSelectedValue(each);
                        }

                        // childTn now points at the new choice node, so the _tk_value branch fills
                        // the new subtree. tb still refers to the earlier type.
                        childTn = new MNQMutableTreeNode(tbrv);
                        typeUnion.dmtn.removeAllChildren(true);
                        typeUnion.dmtn.add(childTn);
                        tbrv.dmtn = childTn;

                        ArgsCellEditor.createTreeCellEditorComponent(childTn,
                                jt);
                        MNQmainFrame.buildParaSibling(childTn, tbrv, jt);
                        ((DefaultTreeModel) jt.getModel()).reload(typeUnion.dmtn);
                        MNQmainFrame.expandNode(typeUnion.dmtn, jt);
                        
                        typeUnion.selectedRV=tbrv;
                        typeUnion.selectedRVstr=each;

                        break;
                    } // end of if ()
                } // end of for ()
            }
            
            switch (ttc.kind().value()) {
            case TCKind._tk_void: // 1
                break;
            // Basic kinds are read from the any's stream and handed to the type as text. For
            // example, a short of 5 becomes '5'.
            case TCKind._tk_short: // 2
                tb.setValueToTree("" + result.create_input_stream().read_short());
                break;
            case TCKind._tk_long: // 3
                tb.setValueToTree("" + result.create_input_stream().read_long());
                break;
            case TCKind._tk_ushort: // 4
                tb.setValueToTree(""
                        + result.create_input_stream().read_ushort());
                break;
            case TCKind._tk_ulong: // 5
                tb.setValueToTree("" + result.create_input_stream().read_ulong());
                break;
            case TCKind._tk_float: // 6
                tb.setValueToTree("" + result.create_input_stream().read_float());
                break;
            case TCKind._tk_double: // 7
                tb.setValueToTree("" + result.create_input_stream().read_double());
                break;
            case TCKind._tk_boolean: // 8
                tb.setValueToTree("" + result.create_input_stream().read_boolean());
                break;
            case TCKind._tk_char: // 9
                tb.setValueToTree("" + result.create_input_stream().read_char());
                break;
            case TCKind._tk_octet: // 10
                tb.setValueToTree("" + result.create_input_stream().read_octet());
                break;
            // The node shows the name of the contained type, and its first child receives the
            // contained value through a recursive call.
            case TCKind._tk_any: // 11
                Any any = result.extract_any();
                tb.setValueToTree(getAnyDisplayName(any, tb));
                childTn = (MNQMutableTreeNode) childTn.getFirstChild();
                writeElementFromAny(childTn, any, any.type(), jt);
                break;
            // A nil reference shows as 'null'; any other reference shows as its stringified IOR.
            case TCKind._tk_objref: // 14
                org.omg.CORBA.Object intf = result.create_input_stream()
                        .read_Object();
                if (intf == null) {
                    tb.setValueToTree("null");
                } else {
                    tb.setValueToTree(CorbaFacility.orb.object_to_string(intf));
                }
                break;
            // Members are matched to children by position, so the tree must already hold one child
            // per member in declaration order.
            case TCKind._tk_struct: // 15
                DynStruct ds = (DynStruct) getDAF().create_dyn_any(result);
                NameValuePair[] dsList = ds.get_members();
                for (int i = 0; i < dsList.length; i++) {
                    MNQMutableTreeNode tn4s = (MNQMutableTreeNode) childTn
                            .getChildAt(i);
                    writeElementFromAny(tn4s, dsList[i].value,
                            dsList[i].value.type(), jt);
                }
                break;
            // The discriminator text selects the branch on the node. If the node then has a child,
            // the active member is written into its first child.
            case TCKind._tk_union: // 16
                DynUnion du = (DynUnion) getDAF().create_dyn_any(result);
                try {
                    Any dua = du.member().to_any();

                    String name = getDiscrimitorName(du.get_discriminator(),
                            du.discriminator_kind());

                    System.out.println("xxxxxx=" + name);

                    tb.setValueToTree(name);

                    if (!childTn.isLeaf()) {
                        childTn = (MNQMutableTreeNode) childTn.getFirstChild();
                        writeElementFromAny(childTn, dua, dua.type(), jt);
                    }
                } catch (InvalidValue iv) {
                    // Without an active member, the choices are set in turn while the node stays a
                    // leaf, so the first choice that builds the node stays selected.
                    String[] disp = tb.getMutiValue();
                    for (int i = 0; i < disp.length && childTn.isLeaf(); i++) {
                        tb.setValueToTree(disp[i]);
                    }
                }
                break;
            case TCKind._tk_enum: // 17
                tb.setValueToTree(((DynEnum) getDAF().create_dyn_any(result))
                        .get_as_string());
                break;
            case TCKind._tk_string: // 18
                tb.setValueToTree(result.create_input_stream().read_string());
                break;
            // Old elements are removed, and one node is built per received element: the first
            // reuses t_in and the rest are clones, as fillParNode does. For example, three
            // elements give t_in plus two clones. An empty sequence leaves no children. The model
            // is reloaded once at the end because the nodes are added directly.
            case TCKind._tk_sequence: // 19
                childTn.removeAllChildren(true);
                DynSequence dsq = (DynSequence) getDAF().create_dyn_any(result);
                Any[] dysqList = dsq.get_elements();
                CTSequence seq = (CTSequence) tb;
                for (int i = 0; i < dysqList.length; i++) {
                    MNQMutableTreeNode tn4Seq = null;
                    TypeBase pt_elem = null;
                    if (i == 0) { // create one node
                        pt_elem = seq.t_in;
                    } else { // create sibling
                        pt_elem = seq.t_in.cloneType();
                    }

                    tn4Seq = new MNQMutableTreeNode(pt_elem);
                    seq.dmtn.add(tn4Seq);
                    pt_elem.dmtn = tn4Seq;

                    ArgsCellEditor.createTreeCellEditorComponent(tn4Seq, jt);
                    MNQmainFrame.buildParaSibling(tn4Seq, pt_elem, jt);

                    writeElementFromAny(tn4Seq, dysqList[i],
                            dysqList[i].type(), jt);
                }

                ((DefaultTreeModel) jt.getModel())
                        .reload(seq.dmtn);
                break;
            // Arrays are rebuilt the same way as sequences, with one node per received element and
            // a single reload after all of them are added.
            case TCKind._tk_array: // 20
                childTn.removeAllChildren(true);
                DynArray da = (DynArray) getDAF().create_dyn_any(result);
                Any[] daList = da.get_elements();
                CTArray array = (CTArray) tb;
                for (int i = 0; i < daList.length; i++) {
                    MNQMutableTreeNode tn4A = null;
                    TypeBase pt_elem = null;
                    if (i == 0) { // create one node
                        pt_elem = array.t_in;
                    } else { // create sibling
                        pt_elem = array.t_in.cloneType();
                    }

                    tn4A = new MNQMutableTreeNode(pt_elem);
                    array.dmtn.add(tn4A);
                    pt_elem.dmtn = tn4A;

                    ArgsCellEditor.createTreeCellEditorComponent(tn4A, jt);
                    MNQmainFrame.buildParaSibling(tn4A, pt_elem, jt);
                    
                    writeElementFromAny(tn4A, daList[i],
                            daList[i].type(), jt);
                }

                ((DefaultTreeModel) jt.getModel())
                        .reload(array.dmtn);
                break;
            // The node shows the exception's name. Its members go by position into the children of
            // the node's first child, which holds the exception's members.
            case TCKind._tk_except: // 22
                tb.setValueToTree(getAnyDisplayName(result, tb));
                DynStruct dt = (DynStruct) getDAF().create_dyn_any(result);
                NameValuePair[] dtList = dt.get_members();
                MNQMutableTreeNode expTn = (MNQMutableTreeNode) childTn.getFirstChild();
                for (int i = 0; i < dtList.length; i++) {
                    MNQMutableTreeNode tn4exp = (MNQMutableTreeNode) expTn
                            .getChildAt(i);

                    writeElementFromAny(tn4exp, dtList[i].value,
                            dtList[i].value.type(), jt);
                }

                ((DefaultTreeModel) jt.getModel())
                        .reload(childTn);
                break;
            case TCKind._tk_longlong: // 23
                tb.setValueToTree(""
                        + result.create_input_stream().read_longlong());
                break;
            case TCKind._tk_ulonglong: // 24
                tb.setValueToTree(""
                        + result.create_input_stream().read_ulonglong());
                break;
            case TCKind._tk_longdouble: // 25
                tb.setValueToTree("" + result.create_input_stream().read_double());
                break;
            case TCKind._tk_wchar: // 26
                tb.setValueToTree("" + result.create_input_stream().read_wchar());
                break;
            case TCKind._tk_wstring: // 27
                tb.setValueToTree(""
                        + result.create_input_stream().read_wstring());
                break;
            case TCKind._tk_value: // 29
                // readValue uses the received type id. A StreamValImpl result carries in t_in a
                // CTRegValue whose val lists the member values in memType_ order.
                String id = result.type().id();
                Serializable so = readValue(id, result);
                if (so instanceof StreamValImpl) {
                    // A value type read as a StreamValImpl is written member by member. Each
                    // member's value is converted back to an any with its own type. A member of a
                    // value type at or above this node has no node (MNQmainFrame.addMembers) and
                    // is passed over, so the others go into their own nodes.
                    CTRegValue reg = (CTRegValue) ((StreamValImpl) so).t_in;
                    // i indexes members and k counts only the children that exist, so a member
                    // without a node does not shift later members. For example, with members a, b,
                    // c and b skipped, a goes to child 0 and c to child 1.
                    int k = 0;
                    for (int i = 0; i < reg.mems_.size(); i++) {
                        if (CTRegValue.noNode(childTn, ((CTRegValue) childTn.getUserObject()).memType_.get(i)))
                            continue;
                        TypeBase tb_elem = (TypeBase) reg.memType_.get(i);
                        tb_elem.val = ((List) reg.val).get(i);

                        MNQMutableTreeNode tn4reg = (MNQMutableTreeNode) childTn
                                .getChildAt(k++);

                        // Each member value is converted back to an any of its own type so that
                        // the same kind-based dispatch fills nested structures.
                        Any a = tb_elem.toAny();
                        writeElementFromAny(tn4reg, a, tb_elem.type(), jt);
                    }
                } else {
                    LOG.severe("cannot save to type to tree,type="
                            + ttc.kind().toString());
                }
                break;
            default:
                System.out.println("cannot save to type to tree,type="
                        + ttc.kind().toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The repository id of the value in result: a value type derived from the one that tc names
     * comes with its own.
     */
    private static String valueId(TypeCode tc, Any result) throws BadKind {
        Serializable so = readValue(tc.id(), result);
        // Falls back to tc.id() when the value does not come back as a StreamValImpl.
        return so instanceof StreamValImpl ? ((StreamValImpl) so).t_in.id : tc.id();
    }

    /**
     * Reads the value from the any's stream, cast to a CORBA 2.3 input stream, using the given
     * repository id. If that throws, the id is printed and the any's extract_Value result is
     * returned instead.
     */
    private static Serializable readValue(String id, Any result) {
        try {
            return ((InputStream) result.create_input_stream())
                    .read_value(id);
        } catch (Exception ex) {
            System.out.println("********id***********" + id);
            return result.extract_Value();
        }
    }

    /**
     * Extracts an any's Java value for the XXX form and writes its type tag at line j. A named
     * type found in Warehouse.cname2node writes that qualified name and returns the type's extract
     * result. Otherwise a basic kind writes a 'tk_' tag and returns the boxed value. The result is
     * [value, next line]; for example, a long at j=6 writes 'tk_long' at 6 and gives [Integer, 7].
     * anyToObjectXXX must count the same lines.
     */
    public static List anyToObject(Any any, OpWriter opWr, int i, int j) {
        List array = new Vector();
        TCKind type = any.type().kind();
        try {
            String id = any.type().id();
            // Removes the four-character 'IDL:' prefix and the four-character version suffix, then
            // turns slashes into '::'. For example, 'IDL:A/B/T:1.0' gives 'A::B::T', and the next
            // line prefixes '::'.
            String bid = id.substring(4, id.length() - 4).replaceAll("/", "::");
            String cName = "::" + bid;
            Object obj = null;
            // Tries the full name first, then drops one leading scope at a time, for example
            // '::A::B::T', then '::B::T', then '::T', reading '::_' as '::'. With no scope left,
            // indexOf gives -1 and substring throws; the catch below absorbs this, so the
            // basic-kind checks run. For basic kinds, id() throws BadKind and ends here the same
            // way.
            while (true) {
                obj = Warehouse.cname2node.get(cName.replaceAll("::_", "::"));

                if (obj != null || cName.equalsIgnoreCase("")) {
                    break;
                } else {
                    cName = cName.substring(2);
                    cName = cName.substring(cName.indexOf("::"));
                } // end of if ()
            } // end of while ()
            if (obj != null) {
                // Each of the four kinds of entry writes the matched qualified name, which
                // replaceObjectFromXXX looks up again, and extracts the value with its own type.
                // IdlRegValtype uses toType__.
                if (obj instanceof IdlType) {
                    opWr.writeNextParXXX(i, j, cName);
                    j++;
                    IdlType it = (IdlType) obj;
                    array.add(it.toType().extract(any));
                    array.add(new Integer(j));
                    return array;
                } // end of if ()
                if (obj instanceof IdlInterface) {
                    opWr.writeNextParXXX(i, j, cName);
                    j++;
                    IdlInterface it = (IdlInterface) obj;
                    array.add(it.toType().extract(any));
                    array.add(new Integer(j));
                    return array;
                } // end of if ()
                if (obj instanceof IdlBoxValtype) {
                    opWr.writeNextParXXX(i, j, cName);
                    j++;
                    IdlBoxValtype it = (IdlBoxValtype) obj;
                    array.add(it.toType().extract(any));
                    array.add(new Integer(j));
                    return array;
                } // end of if ()
                if (obj instanceof IdlRegValtype) {
                    opWr.writeNextParXXX(i, j, cName);
                    j++;
                    IdlRegValtype it = (IdlRegValtype) obj;
                    array.add(it.toType__().extract(any));
                    array.add(new Integer(j));
                    return array;
                } // end of if ()

            } // end of if ()
        } catch (BadKind bk) {} catch (Exception e) {} // end of try-catch
        // Only one kind can match, so at most one tag and one value are added, and j advances by
        // one line for the tag.
        if (type.value() == TCKind.tk_float.value()) {
            opWr.writeNextParXXX(i, j++, "tk_float");
            array.add(new Float(any.create_input_stream().read_float()));
        } // end of if ()
        if (type.value() == TCKind.tk_double.value()) {
            opWr.writeNextParXXX(i, j++, "tk_double");
            array.add(new Double(any.create_input_stream().read_double()));
        } // end of if ()
        if (type.value() == TCKind.tk_longdouble.value()) {
            opWr.writeNextParXXX(i, j++, "tk_longdouble");
            array.add(new Double(any.create_input_stream().read_double()));
        } // end of if ()
        if (type.value() == TCKind.tk_short.value()) {
            opWr.writeNextParXXX(i, j++, "tk_short");
            array.add(new Short(any.create_input_stream().read_short()));
        } // end of if ()
        if (type.value() == TCKind.tk_long.value()) {
            opWr.writeNextParXXX(i, j++, "tk_long");
            array.add(new Integer(any.create_input_stream().read_long()));
        } // end of if ()
        if (type.value() == TCKind.tk_longlong.value()) {
            opWr.writeNextParXXX(i, j++, "tk_longlong");
            array.add(new Long(any.create_input_stream().read_longlong()));
        } // end of if ()
        if (type.value() == TCKind.tk_ushort.value()) {
            opWr.writeNextParXXX(i, j++, "tk_ushort");
            array.add(new Short(any.create_input_stream().read_ushort()));
        } // end of if ()
        if (type.value() == TCKind.tk_ulong.value()) {
            opWr.writeNextParXXX(i, j++, "tk_ulong");
            array.add(new Integer(any.create_input_stream().read_ulong()));
        } // end of if ()
        if (type.value() == TCKind.tk_ulonglong.value()) {
            opWr.writeNextParXXX(i, j++, "tk_ulonglong");
            array.add(new Long(any.create_input_stream().read_ulonglong()));
        } // end of if ()
        if (type.value() == TCKind.tk_char.value()) {
            opWr.writeNextParXXX(i, j++, "tk_char");
            array.add(new Character(any.create_input_stream().read_char()));
        } // end of if ()
        if (type.value() == TCKind.tk_wchar.value()) {
            opWr.writeNextParXXX(i, j++, "tk_wchar");
            array.add(new Character(any.create_input_stream().read_wchar()));
        } // end of if ()
        if (type.value() == TCKind.tk_boolean.value()) {
            opWr.writeNextParXXX(i, j++, "tk_boolean");
            array.add(new Boolean(any.create_input_stream().read_boolean()));
        } // end of if ()
        if (type.value() == TCKind.tk_octet.value()) {
            opWr.writeNextParXXX(i, j++, "tk_octet");
            array.add(new Byte(any.create_input_stream().read_octet()));
        } // end of if ()
        if (type.value() == TCKind.tk_any.value()) {
            opWr.writeNextParXXX(i, j++, "tk_any");
            array.add(any.create_input_stream().read_any());
        } // end of if ()
        if (type.value() == TCKind.tk_void.value()) {
            opWr.writeNextParXXX(i, j++, "tk_void");
            array.add(null);
        } // end of if ()
        if (type.value() == TCKind.tk_string.value()) {
            opWr.writeNextParXXX(i, j++, "tk_string");
            array.add(any.create_input_stream().read_string());
        } // end of if ()
        if (type.value() == TCKind.tk_wstring.value()) {
            opWr.writeNextParXXX(i, j++, "tk_wstring");
            array.add(any.create_input_stream().read_wstring());
        } // end of if ()
        // The next free line is always last in the list, so a kind with no branch leaves only that
        // line and no value in front of it.
        array.add(new Integer(j));
        return array;
    }

    /**
     * Reads one object of argument i's XXX lines, starting at line j, as the inverse of
     * saveObjectToXXX, and returns [next line, value], the reverse order of anyToObject. When j
     * appears in idList, the value at the same index in rplList is looked up in
     * ReplaceUtil.replaceMap and used instead. Scalar tags parse it into their own Java type,
     * while null, array, list and any tags take it whole; nested lines are still read so the
     * returned line stays correct. Returns null at the end of data or for an unknown tag.
     */
    public static List replaceObjectFromXXX(OpReader opRdr, int i, int j,
            List idList, List rplList) {
        Object rplObj = null;
        for (int x = 0; x < idList.size(); x++) {
            if (((Integer) idList.get(x)).intValue() == j) {
                rplObj = ReplaceUtil.replaceMap.get(rplList.get(x));
                break;
            }
        }

        String t = opRdr.getNextParXXX(i, j++);
        if (t == null)
            return null;

        List array = new Vector();
        // A 'null' tag carries no value line, so the result is the replacement if one was given,
        // and null otherwise.
        if (t.equals("null")) {
            array.add(new Integer(j));
            array.add(rplObj);
            return array;
        } else if (t.equals("java.lang.Object[]")) {
            // The count line sets the array length, and each element is read recursively, with j
            // carried from one element to the next.
            String s = opRdr.getNextParXXX(i, j++);
            Object[] v = new Object[Integer.parseInt(s)];
            for (int m = 0; m < v.length; m++) {
                List list = replaceObjectFromXXX(opRdr, i, j, idList, rplList);
                j = ((Integer) list.get(0)).intValue();
                v[m] = list.get(1);
            }
            array.add(new Integer(j));

            if (rplObj != null) {
                array.add(rplObj);
            } else {
                array.add(v);
            }
            return array;
        } else if (t.equals("java.util.List")) {
            List list = new Vector();
            String s = opRdr.getNextParXXX(i, j++);
            // The count is parsed anew on each pass; elements are read in order, with each call's
            // returned line used as the next start.
            for (int m = 0; m < Integer.parseInt(s); m++) {
                List list1 = replaceObjectFromXXX(opRdr, i, j, idList, rplList);
                j = ((Integer) list1.get(0)).intValue();
                list.add(list1.get(1));
            }
            array.add(new Integer(j));

            if (rplObj != null) {
                array.add(rplObj);
            } else {
                array.add(list);
            }
            return array;
        } else if (t.equals("org.omg.CORBA.Any")) {
            // The line after the Any tag is either a qualified name from cname2node or a 'tk_'
            // basic tag, as written by anyToObject.
            Any a = CorbaFacility.orb.create_any();
            String d = opRdr.getNextParXXX(i, j++);

            // The name is looked up the same way anyToObject found it, with '::_' read as '::'.
            Object obj = Warehouse.cname2node.get(d.replaceAll("::_", "::"));
            if (obj != null) {
                if (obj instanceof IdlType) {
                    TypeBase tBase = ((IdlType) obj).toType();
                    List list = replaceObjectFromXXX(opRdr, i, j, idList,
                            rplList);
                    j = ((Integer) list.get(0)).intValue();
                    // The nested object is read recursively, and the named type inserts it into
                    // the any.
                    tBase.insert(a, list.get(1));
                } else if (obj instanceof IdlInterface) {
                    TypeBase tBase = ((IdlInterface) obj).toType();
                    List list = replaceObjectFromXXX(opRdr, i, j, idList,
                            rplList);
                    j = ((Integer) list.get(0)).intValue();
                    tBase.insert(a, list.get(1));
                } else if (obj instanceof IdlBoxValtype) {
                    TypeBase tBase = ((IdlBoxValtype) obj).toType();
                    List list = replaceObjectFromXXX(opRdr, i, j, idList,
                            rplList);
                    j = ((Integer) list.get(0)).intValue();
                    tBase.insert(a, list.get(1));
                } else if (obj instanceof IdlRegValtype) {
                    TypeBase tBase = ((IdlRegValtype) obj).toType__();
                    List list = replaceObjectFromXXX(opRdr, i, j, idList,
                            rplList);
                    j = ((Integer) list.get(0)).intValue();
                    tBase.insert(a, list.get(1));
                } // end of if ()
            } else {
                // each basic kind is followed by the value type name and the value
                if (d.equals("tk_float")) {
                    // The Java class line written by saveObjectToXXX is skipped, and only the
                    // value line is parsed. For example, 'tk_short', 'java.lang.Short', '5'
                    // inserts the short 5.
                    opRdr.getNextParXXX(i, j++);
                    d = opRdr.getNextParXXX(i, j++);
                    a.insert_float(new Float(d));
                }
                if (d.equals("tk_double")) {
                    opRdr.getNextParXXX(i, j++);
                    d = opRdr.getNextParXXX(i, j++);
                    a.insert_double(new Double(d));
                }
                if (d.equals("tk_longdouble")) {
                    opRdr.getNextParXXX(i, j++);
                    d = opRdr.getNextParXXX(i, j++);
                    a.insert_double(new Double(d));
                }
                if (d.equals("tk_short")) {
                    opRdr.getNextParXXX(i, j++);
                    d = opRdr.getNextParXXX(i, j++);
                    a.insert_short(new Short(d));
                }
                if (d.equals("tk_long")) {
                    opRdr.getNextParXXX(i, j++);
                    d = opRdr.getNextParXXX(i, j++);
                    a.insert_long(new Integer(d));
                }
                if (d.equals("tk_longlong")) {
                    opRdr.getNextParXXX(i, j++);
                    d = opRdr.getNextParXXX(i, j++);
                    a.insert_longlong(new Long(d));
                }
                if (d.equals("tk_ushort")) {
                    opRdr.getNextParXXX(i, j++);
                    d = opRdr.getNextParXXX(i, j++);
                    a.insert_ushort(new Short(d));
                }
                if (d.equals("tk_ulong")) {
                    opRdr.getNextParXXX(i, j++);
                    d = opRdr.getNextParXXX(i, j++);
                    a.insert_ulong(new Integer(d));
                }
                if (d.equals("tk_ulonglong")) {
                    opRdr.getNextParXXX(i, j++);
                    d = opRdr.getNextParXXX(i, j++);
                    a.insert_ulonglong(new Long(d));
                }
                if (d.equals("tk_char")) {
                    opRdr.getNextParXXX(i, j++);
                    d = opRdr.getNextParXXX(i, j++);
                    a.insert_char(d.charAt(0));
                }
                if (d.equals("tk_wchar")) {
                    opRdr.getNextParXXX(i, j++);
                    d = opRdr.getNextParXXX(i, j++);
                    a.insert_wchar(d.charAt(0));
                }
                if (d.equals("tk_boolean")) {
                    opRdr.getNextParXXX(i, j++);
                    d = opRdr.getNextParXXX(i, j++);
                    a.insert_boolean(new Boolean(d));
                }
                if (d.equals("tk_octet")) {
                    opRdr.getNextParXXX(i, j++);
                    d = opRdr.getNextParXXX(i, j++);
                    a.insert_octet(new Byte(d));
                }
                // The contained any is read recursively from line j, and that call's returned line
                // becomes the next line.
                if (d.equals("tk_any")) {
                    List list = replaceObjectFromXXX(opRdr, i, j, idList,
                            rplList);
                    d = opRdr.getNextParXXX(i, j++);
                    j = ((Integer) list.get(0)).intValue();
                    a.insert_any((Any) list.get(1));
                } // end of if ()
                if (d.equals("tk_void")) {
                    // void carries no value
                }
                if (d.equals("tk_string")) {
                    opRdr.getNextParXXX(i, j++);
                    d = opRdr.getNextParXXX(i, j++);
                    a.insert_string(d);
                }
                if (d.equals("tk_wstring")) {
                    opRdr.getNextParXXX(i, j++);
                    a.insert_wstring(opRdr.getNextParXXX(i, j++));
                }
            }
            // The line comes before the value, as in every other branch, so callers always read
            // index 0 as the line.
            array.add(new Integer(j));
            if (rplObj != null) {
                array.add(rplObj);
            } else {
                array.add(a);
            }
            return array;
        } else if (t.equals("java.lang.Float")) {
            String d = opRdr.getNextParXXX(i, j++);
            array.add(new Integer(j));
            if (rplObj != null) {
                array.add(new Float(rplObj.toString()));
            } else {
                array.add(new Float(d));
            }
            return array;
        } else if (t.equals("java.lang.Double")) {
            String d = opRdr.getNextParXXX(i, j++);
            array.add(new Integer(j));
            if (rplObj != null) {
                array.add(new Double(rplObj.toString()));
            } else {
                array.add(new Double(d));
            }
            return array;
        } else if (t.equals("java.lang.Short")) {
            String d = opRdr.getNextParXXX(i, j++);
            array.add(new Integer(j));
            if (rplObj != null) {
                array.add(new Short(rplObj.toString()));
            } else {
                array.add(new Short(d));
            }
            return array;
        } else if (t.equals("java.lang.Integer")) {
            String d = opRdr.getNextParXXX(i, j++);
            array.add(new Integer(j));
            if (rplObj != null) {
                array.add(new Integer(rplObj.toString()));
            } else {
                array.add(new Integer(d));
            }
            return array;
        } else if (t.equals("java.lang.Long")) {
            String d = opRdr.getNextParXXX(i, j++);
            array.add(new Integer(j));
            if (rplObj != null) {
                array.add(new Long(rplObj.toString()));
            } else {
                array.add(new Long(d));
            }
            return array;
        } else if (t.equals("java.lang.Character")) {
            String d = opRdr.getNextParXXX(i, j++);
            array.add(new Integer(j));
            if (rplObj != null) {
                // Character values, whether read or replaced, keep only their first character, so
                // an empty string throws.
                array.add(new Character(rplObj.toString().charAt(0)));
            } else {
                array.add(new Character(d.charAt(0)));
            }
            return array;
        } else if (t.equals("java.lang.Boolean")) {
            String d = opRdr.getNextParXXX(i, j++);
            array.add(new Integer(j));
            if (rplObj != null) {
                array.add(new Boolean(rplObj.toString()));
            } else {
                array.add(new Boolean(d));
            }
            return array;
        } else if (t.equals("java.lang.Byte")) {
            String d = opRdr.getNextParXXX(i, j++);
            array.add(new Integer(j));
            if (rplObj != null) {
                array.add(new Byte(rplObj.toString()));
            } else {
                array.add(new Byte(d));
            }
            return array;
        } else if (t.equals("java.lang.String")) {
            String d = opRdr.getNextParXXX(i, j++);
            array.add(new Integer(j));
            if (rplObj != null) {
                array.add(rplObj.toString());
            } else {
                array.add(d);
            }
            return array;
        } else {
            return null;
        }
    }

    /**
     * Walks a value in the same order and with the same line counts as saveObjectToXXX, writing
     * nothing, and appends to lineIds the line where the first null would be written. That null
     * stops the walk: -1 is returned and passed up through arrays and lists; otherwise the next
     * free line is returned. For example, from 3 a List [5, null] counts the tag at 3, the count
     * at 4, and the Integer at 5 and 6, then records 7.
     */
    private static int findLinInObectXXX(Object obj, int j, List lineIds) {
        if (obj == null) {
            lineIds.add(new Integer(j));
            return -1;
        } else if (obj instanceof Object[]) {
            Object[] v = (Object[]) obj;

            // The two steps cover the tag line and the count line, as in saveObjectToXXX.
            j++;
            j++;

            for (int m = 0; m < v.length; m++) {
                j = findLinInObectXXX(v[m], j, lineIds);

                if (j == -1) {
                    return -1;
                } // end of if ()
            }
            return j;
        } else if (obj instanceof List) {
            List v = (List) obj;

            j++;
            j++;

            for (int m = 0; m < v.size(); m++) {
                j = findLinInObectXXX(v.get(m), j, lineIds);

                if (j == -1) {
                    return -1;
                } // end of if ()
            }

            return j;
        } else if (obj instanceof org.omg.CORBA.Object) {
            org.omg.CORBA.Object intf = (org.omg.CORBA.Object) obj;
            // Two lines, matching the String tag and the IOR line saveObjectToXXX writes for a
            // reference.
            j++;
            try {
                CorbaFacility.orb.object_to_string(intf);
            } catch (Exception e) {
            }
            j++;
            return j;
        } else if (obj instanceof Any) {
            Any any = (Any) obj;
            // Counts the Any tag line; anyToObjectXXX then counts the type line. The inner value
            // is walked next, and a -1 from inside it is returned directly.
            j++;
            List v = anyToObjectXXX(any, j);
            return findLinInObectXXX(v.get(0), ((Integer) v.get(1))
                    .intValue(), lineIds);
        } else if (obj instanceof Float) {
            // Every scalar counts its class line and its value line.
            j++;
            j++;
            return j;
        } else if (obj instanceof Double) {
            j++;
            j++;
            return j;
        } else if (obj instanceof Short) {
            j++;
            j++;
            return j;
        } else if (obj instanceof Integer) {
            j++;
            j++;
            return j;
        } else if (obj instanceof Long) {
            j++;
            j++;
            return j;
        } else if (obj instanceof Character) {
            j++;
            j++;
            return j;
        } else if (obj instanceof Boolean) {
            j++;
            j++;
            return j;
        } else if (obj instanceof Byte) {
            j++;
            j++;
            return j;
        } else if (obj instanceof String) {
            j++;
            j++;
            return j;
        } else {
            return j;
        }
    }

    /**
     * Line-counting twin of anyToObject, which writes nothing. It must advance j exactly as
     * anyToObject does, or cids point at the wrong line.
     */
    public static List anyToObjectXXX(Any any, int j) {
        List array = new Vector();
        TCKind type = any.type().kind();
        try {
            String id = any.type().id();
            String bid = id.substring(4, id.length() - 4).replaceAll("/", "::");
            String cName = "::" + bid;
            Object obj = null;
            // Uses the same scope-dropping search as anyToObject, ending through the caught
            // exception when no scope remains, so the two methods choose the same branch for every
            // any.
            while (true) {
                obj = Warehouse.cname2node.get(cName.replaceAll("::_", "::"));

                if (obj != null || cName.equalsIgnoreCase("")) {
                    break;
                } else {
                    cName = cName.substring(2);
                    cName = cName.substring(cName.indexOf("::"));
                } // end of if ()
            } // end of while ()
            if (obj != null) {
                if (obj instanceof IdlType) {
                    // A named type counts only its name line, matching the single write
                    // anyToObject makes before returning.
                    j++;
                    IdlType it = (IdlType) obj;
                    array.add(it.toType().extract(any));
                    array.add(new Integer(j));
                    return array;
                } // end of if ()
                if (obj instanceof IdlInterface) {
                    j++;
                    IdlInterface it = (IdlInterface) obj;
                    array.add(it.toType().extract(any));
                    array.add(new Integer(j));
                    return array;
                } // end of if ()
                if (obj instanceof IdlBoxValtype) {
                    j++;
                    array.add(((IdlBoxValtype) obj).toType().extract(any));
                    array.add(new Integer(j));
                    return array;
                } // end of if ()
                if (obj instanceof IdlRegValtype) {
                    j++;
                    array.add(((IdlRegValtype) obj).toType__().extract(any));
                    array.add(new Integer(j));
                    return array;
                } // end of if ()
            } // end of if ()
        } catch (BadKind bk) {} catch (Exception e) {} // end of try-catch
        // A basic kind counts its tag line only; the value's own two lines are counted by the
        // caller's walk over the returned value.
        if (type.value() == TCKind.tk_float.value()) {
            j++;
            array.add(new Float(any.create_input_stream().read_float()));
        } // end of if ()
        if (type.value() == TCKind.tk_double.value()) {
            j++;
            array.add(new Double(any.create_input_stream().read_double()));
        } // end of if ()
        if (type.value() == TCKind.tk_longdouble.value()) {
            j++;
            array.add(new Double(any.create_input_stream().read_double()));
        } // end of if ()
        if (type.value() == TCKind.tk_short.value()) {
            j++;
            array.add(new Short(any.create_input_stream().read_short()));
        } // end of if ()
        if (type.value() == TCKind.tk_long.value()) {
            j++;
            array.add(new Integer(any.create_input_stream().read_long()));
        } // end of if ()
        if (type.value() == TCKind.tk_longlong.value()) {
            j++;
            array.add(new Long(any.create_input_stream().read_longlong()));
        } // end of if ()
        if (type.value() == TCKind.tk_ushort.value()) {
            j++;
            array.add(new Short(any.create_input_stream().read_ushort()));
        } // end of if ()
        if (type.value() == TCKind.tk_ulong.value()) {
            j++;
            array.add(new Integer(any.create_input_stream().read_ulong()));
        } // end of if ()
        if (type.value() == TCKind.tk_ulonglong.value()) {
            j++;
            array.add(new Long(any.create_input_stream().read_ulonglong()));
        } // end of if ()
        if (type.value() == TCKind.tk_char.value()) {
            j++;
            array.add(new Character(any.create_input_stream().read_char()));
        } // end of if ()
        if (type.value() == TCKind.tk_wchar.value()) {
            j++;
            array.add(new Character(any.create_input_stream().read_wchar()));
        } // end of if ()
        if (type.value() == TCKind.tk_boolean.value()) {
            j++;
            array.add(new Boolean(any.create_input_stream().read_boolean()));
        } // end of if ()
        if (type.value() == TCKind.tk_octet.value()) {
            j++;
            array.add(new Byte(any.create_input_stream().read_octet()));
        } // end of if ()
        if (type.value() == TCKind.tk_any.value()) {
            j++;
            array.add(any.create_input_stream().read_any());
        } // end of if ()
        if (type.value() == TCKind.tk_void.value()) {
            j++;
            array.add(null);
        } // end of if ()
        if (type.value() == TCKind.tk_string.value()) {
            j++;
            array.add(any.create_input_stream().read_string());
        } // end of if ()
        if (type.value() == TCKind.tk_wstring.value()) {
            j++;
            array.add(any.create_input_stream().read_wstring());
        } // end of if ()
        // The next line goes last, matching anyToObject, because findLinInObectXXX reads the value
        // at index 0 and the line at index 1.
        array.add(new Integer(j));
        return array;
    }

}
