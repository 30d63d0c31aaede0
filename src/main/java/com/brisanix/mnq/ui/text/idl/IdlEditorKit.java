package com.brisanix.mnq.ui.text.idl;

import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.ViewFactory;

/**
 * Editor kit of the IDL editor: IdlDocument documents painted by IdlViewFactory. The pane
 * gives the colours as its ucs.*_color client properties.
 */
public class IdlEditorKit extends DefaultEditorKit {

	/**
	 * One factory serves every view this kit makes.
	 */
	private IdlViewFactory factory = new IdlViewFactory();

	public ViewFactory getViewFactory() {
		return factory;
	}

	/**
	 * Documents must be IdlDocument, because only these carry the MULTILINE_COMMENT marks the
	 * views read.
	 */
	public Document createDefaultDocument() {
		return new IdlDocument();
	}
}
