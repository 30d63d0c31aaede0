package com.brisanix.mnq.cmtree;

import com.brisanix.mnq.tool.Utils;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Split pane with the DN tree built from CMTreeMain.dnMap on top and the attribute text of the
 * selected node below.
 */
public class CMTreeBrowser extends JPanel implements TreeSelectionListener
{
	private static final long serialVersionUID = 7121332950642711851L;

    private JEditorPane htmlPane;
    private JTree tree;
    
    private static final String ROOT_STRING = "CmTree";

    private static boolean useSystemLookAndFeel = true;

    /**
     * Each DN key is split at sepDN into growing prefixes. For example, "a,b,c" yields nodes "a",
     * "a,b" and "a,b,c", each a child of the one before. Nodes are kept in dnTreeNode, the root
     * included, so a later browser reuses them until CMTreeMain.toDefault clears the map.
     */
    private JTree getTree()
    {
    	DefaultMutableTreeNode root = null;
    	Object cmt = CMTreeMain.dnTreeNode.get(ROOT_STRING);
    	if (cmt == null)
    	{
    		root = new DefaultMutableTreeNode(ROOT_STRING);
    		CMTreeMain.dnTreeNode.put(ROOT_STRING, root);    		
    	}
    	else
    		root = (DefaultMutableTreeNode)cmt;
    	
    	// Inserts go through the JTree's own model, so nodes added to a cached root show too.
    	DefaultTreeModel tmodel = new DefaultTreeModel(root);
    	JTree jtree = new JTree(tmodel);
    	
        //Create a tree that allows one selection at a time.
    	jtree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    	
    	DefaultMutableTreeNode tparent  = root;
    	DefaultMutableTreeNode tchild   = null;
    	Object[] dnsn = CMTreeMain.dnMap.keySet().toArray();
    	
    	for (int i=0; i < dnsn.length; i++)
    	{
    		String dnstr = (String)dnsn[i];
    		
    		// Add parent tree node first, if node doesn't exist
    		tparent = root;
    		int sepi = dnstr.indexOf(CMTreeMain.sepDN);
    		while (sepi >= 0)
    		{
    			String tnstr = dnstr.substring(0, sepi);
    			Object tn = CMTreeMain.dnTreeNode.get(tnstr);
    			if (tn == null)
				{
    				tchild = new DefaultMutableTreeNode(tnstr);
    				CMTreeMain.dnTreeNode.put(tnstr, tchild);
    				
    				// Sibling order follows Hashtable key order, which is unspecified.
    				tmodel.insertNodeInto(tchild, tparent, tparent.getChildCount());
    				tparent = tchild;
				}
    			else
    				tparent = (DefaultMutableTreeNode)tn;
    			
    			// Searching from sepi+1 moves past the separator just handled.
    			sepi = dnstr.indexOf(CMTreeMain.sepDN, sepi+1);
    		}    		
    		
    		// Add the node
    		Object tn = CMTreeMain.dnTreeNode.get(dnstr);
    		tchild = null;
			// A DN already added as a prefix of a longer DN is not added again.
			if (tn == null)
			{
				tchild = new DefaultMutableTreeNode(dnstr);
				CMTreeMain.dnTreeNode.put(dnstr, tchild);
				
				tmodel.insertNodeInto(tchild, tparent, tparent.getChildCount());
			}
    	}
	
    	return jtree;
    }
    
	// Implement method in TreeSelectionListener	
	public void valueChanged(TreeSelectionEvent e)
	{
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                           tree.getLastSelectedPathComponent();
        if (node == null) return;
        
        // Every node is built from a String, so this cast holds.
        String nodeInfo = (String)node.getUserObject();
        StringBuffer nodeValue = new StringBuffer();
        
        Object ncm = CMTreeMain.dnMap.get(nodeInfo);
        String cm = "";
        if (ncm == null)  // Node is parent without children or not in cm report
        {
        	cm = "NULL [The cm data for this node is not reported.]";
        }
        else
        	cm = (String)ncm;
        
        // The root's text overrides any dnMap entry.
        if (nodeInfo.equals(ROOT_STRING))
        	cm = "This is the root node of CMTree.";
        
        nodeValue.append(cm);
        
        htmlPane.setText
        			((new StringBuffer("Attributes of   \"")).append(nodeInfo).
        					append("\"\n\n").append(nodeValue.toString()).toString());
	}

     /**
     * Create the GUI and show it.  For thread safety,
     * this method should be invoked from the event
     * dispatch thread.
     */
    public static void createAndShowGUI()
	{   
    	if (useSystemLookAndFeel)
    	{
    		try
    		{
    			UIManager.setLookAndFeel(
    				UIManager.getSystemLookAndFeelClassName());
    		}
    		catch (Exception e)
    		{
    			System.err.println("Couldn't use system look and feel.");
    		}
    	}

    	// Make sure we have a nice window decoration.
 		JFrame.setDefaultLookAndFeelDecorated(true);

 		JFrame frame = new JFrame("UCS_CMTree_Browser");
 		// Closing the window disposes it without ending the JVM.
 		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
 		// Create and set up the content pane.
 		JComponent newContentPane = new CMTreeBrowser();

 		// Create and set up the window.
 		///////////////////////////////////////////////////////////
 		// Set Frame Size
 		///////////////////////////////////////////////////////////
     	Dimension screenSize = new Dimension(600,500);     	
     	// Set up a GUI framework.     	
     	newContentPane.setMinimumSize(screenSize);
     	newContentPane.setPreferredSize(screenSize);
     	newContentPane.setOpaque(true); //content panes must be opaque
    	frame.setContentPane(newContentPane);
    	frame.setSize(screenSize);
     	
    	// Position the CMTreeBrowser frame in the middle of the screen.
     	Utils.centerWindow(frame);

     	frame.pack();
     	frame.setVisible(true);     	
    }

    public CMTreeBrowser()
	{
    	// One row, so the split pane fills the panel.
    	super(new GridLayout(1, 0));

    	// Get CMTree
        tree = this.getTree(); 
    	tree.addTreeSelectionListener(this);

    	// Create the scroll pane
    	JScrollPane treeView = new JScrollPane(tree);
    	
   		// Create the HTML viewing pane.
    	htmlPane = new JEditorPane();
    	htmlPane.setEditable(false);
    	JScrollPane htmlView = new JScrollPane(htmlPane);

    	// Add the scroll panes to a split pane.
    	JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    	splitPane.setTopComponent(treeView);
    	splitPane.setBottomComponent(htmlView);

        Dimension minimumSize = new Dimension(100, 50);
        htmlView.setMinimumSize(minimumSize);
        treeView.setMinimumSize(minimumSize);
        splitPane.setDividerLocation(300);
        splitPane.setPreferredSize(new Dimension(500, 300));
        add(splitPane);
        
        htmlPane.setText
        	("How to Use:\n\n\tDouble click on CmTree element to expand the tree" +
        	 "\n\tClick on any item to see its attributes");

    }
}
