package com.brisanix.mnq.etclfilter.etcl;

import antlr.RecognitionException;
import antlr.TokenStreamSelector;

import com.brisanix.mnq.etclfilter.assist.DefaultETCLEvaluator;
import com.brisanix.mnq.etclfilter.assist.EvaluationContext;
import com.brisanix.mnq.etclfilter.assist.StructuredEventMessage;
import com.brisanix.mnq.etclfilter.etcl.node.AbstractTCLNode;
import com.brisanix.mnq.etclfilter.exception.EvaluationException;
import com.brisanix.mnq.etclfilter.exception.PropertyDoesNotExistException;
import com.brisanix.mnq.etclfilter.helper.ComponentLexer;
import com.brisanix.mnq.etclfilter.helper.TCLLexer;
import com.brisanix.mnq.etclfilter.helper.TCLParser;

import java.io.ByteArrayInputStream;

import org.omg.CORBA.ORB;
import org.omg.CosNotification.StructuredEvent;
import org.omg.DynamicAny.DynAnyFactory;
import org.omg.DynamicAny.DynAnyFactoryHelper;

/**
 * ExtendedTCLFilter Implementation
 * 
 */
public class ExtendedTCLFilterImpl {

    private AbstractTCLNode atcl = null;

    private static final ORB orb =
        ORB.init(new String[0], null);

    private static DynAnyFactory dynamicAnyFactory = null;

    private static DefaultETCLEvaluator etclEvaluator = null;

    static {
        // Any failure here is swallowed, leaving both the factory and the evaluator null for every
        // filter.
        try {
            dynamicAnyFactory = DynAnyFactoryHelper.narrow(orb
                .resolve_initial_references("DynAnyFactory"));
            etclEvaluator = new DefaultETCLEvaluator(dynamicAnyFactory);
        } catch (Exception x) {
        }
    }

    /**
     * Parses the constraint once, then tidies and type-checks the tree, so a bad constraint fails
     * here and not per event.
     */
    public ExtendedTCLFilterImpl(String constraint) throws Exception {
        TokenStreamSelector selector = new TokenStreamSelector();

        // main lexer over the constraint text
        TCLLexer lexer = new TCLLexer(new ByteArrayInputStream(constraint
            .getBytes()));
        lexer.setTokenStreamSelector(selector);
        // second lexer sharing the input state of the main lexer
        ComponentLexer componentLexer =
            new ComponentLexer(lexer.getInputState());
        componentLexer.setTokenStreamSelector(selector);

        TCLParser parser;

        // register both lexers and start with the main one
        selector.addInputStream(lexer, "component");
        selector.addInputStream(componentLexer, "comp");
        selector.select("component");

        parser = new TCLParser(lexer);
        parser.startRule();
        atcl = (AbstractTCLNode) parser.getAST();

        if (atcl != null) {
            // some cleanup before checks
            new TCLCleanUp().fix(atcl);
            new StaticTypeChecker().check(atcl);
        } else {
            // A successfully built filter therefore always holds a non-null tree.
            throw new RecognitionException("AbstractTCLNode is null");
        }
    }

    public boolean trueOrfalse(StructuredEvent event)
        throws EvaluationException {
        boolean value;
        StructuredEventMessage message = new StructuredEventMessage();

        message.setStructuredEvent(event);

        EvaluationContext evaluationContext =
            new EvaluationContext(etclEvaluator);
        evaluationContext.setCurrentMessage(message.getHandle());

        try {
            value = atcl.evaluate(evaluationContext).getBool();
        } catch (PropertyDoesNotExistException ex) {
            value = false;
        }

        return value;
    }
}
