/*
 * Compiles an extended TCL constraint string into a checked parse tree once, when the object is
 * built, then evaluates that tree against CORBA structured events to give a boolean match. One
 * ORB, DynAny factory and evaluator are created statically and shared by every instance. Each call
 * to trueOrfalse wraps the event in a new message and evaluation context, so calls keep no state
 * between them.
 */
package com.brisanix.mnq.etclfilter.etcl;

import antlr.RecognitionException;

import org.jacorb.notification.StructuredEventMessage;
import org.jacorb.notification.filter.EvaluationContext;
import org.jacorb.notification.filter.EvaluationException;
import org.jacorb.notification.filter.PropertyDoesNotExistException;
import org.jacorb.notification.filter.etcl.AbstractTCLNode;
import org.jacorb.notification.filter.etcl.StaticTypeChecker;
import org.jacorb.notification.filter.etcl.TCLCleanUp;
import org.jacorb.notification.filter.etcl.TCLParser;
import org.jacorb.notification.filter.impl.DefaultETCLEvaluator;

import org.omg.CORBA.ORB;
import org.omg.CosNotification.StructuredEvent;
import org.omg.DynamicAny.DynAnyFactory;
import org.omg.DynamicAny.DynAnyFactoryHelper;

/**
 * ExtendedTCLFilter Implementation
 * 
 */
public class ExtendedTCLFilterImpl {

    /**
     * Root of the cleaned and type-checked constraint tree. Only the constructor sets it, and
     * trueOrfalse reads it, so it is non-null in any fully built instance.
     */
    private AbstractTCLNode atcl = null;

    private static final ORB orb =
        ORB.init(new String[0], null);

    private static DynAnyFactory dynamicAnyFactory = null;

    private static DefaultETCLEvaluator etclEvaluator = null;

    static {
        // A failure here is printed with its cause and leaves both the factory and the evaluator
        // null for every filter.
        try {
            // The factory is resolved first because the evaluator takes it as an argument. The
            // cast below requires the ORB to be JacORB's own implementation.
            dynamicAnyFactory = DynAnyFactoryHelper.narrow(orb
                .resolve_initial_references("DynAnyFactory"));
            etclEvaluator = new DefaultETCLEvaluator(orb,
                ((org.jacorb.orb.ORB) orb).getConfiguration(), dynamicAnyFactory);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    public ExtendedTCLFilterImpl(String constraint) throws Exception {
        // parse sets up the main and component lexers over the text and runs the start rule
        atcl = TCLParser.parse(constraint);

        // A null tree is raised as a RecognitionException, so construction fails instead of
        // leaving atcl null for trueOrfalse.
        if (atcl != null) {
            // some cleanup before checks
            new TCLCleanUp().fix(atcl);
            // Type checking runs on the tree after cleanup has changed it, so it sees the fixed
            // form.
            new StaticTypeChecker().check(atcl);
        } else {
            throw new RecognitionException("AbstractTCLNode is null");
        }
    }

    public boolean trueOrfalse(StructuredEvent event)
        throws EvaluationException {
        boolean value;
        StructuredEventMessage message = new StructuredEventMessage(orb);

        message.setStructuredEvent(event, false, false);

        EvaluationContext evaluationContext =
            new EvaluationContext(etclEvaluator);
        // The context is given this event's message handle so the tree's references are read from
        // this event.
        evaluationContext.setCurrentMessage(message.getHandle());

        try {
            value = atcl.evaluate(evaluationContext).getBool();
        } catch (PropertyDoesNotExistException ex) {
            value = false;
        }

        return value;
    }
}
