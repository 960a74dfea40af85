/*
 * Tests the boolean expression compiler from end to end: parsing text into a tree, evaluating it
 * against a map of id values, formatting it back as infix or RPN, listing the ids it uses, and
 * reporting unknown operators. Every expression goes through the parse helper, so the parser and
 * the tree constructor are always exercised together. The expected values fix the precedence as !
 * first, then ^, then &&, then ||.
 */
package com.tordafen.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tordafen.compiler.bool.BooleanExpressionEngine;
import com.tordafen.compiler.bool.BooleanExpressionFormatter;
import com.tordafen.compiler.bool.BooleanExpressionParser;
import com.tordafen.compiler.bool.BooleanExpressionTree;
import com.tordafen.compiler.bool.BooleanIDLister;
import com.tordafen.compiler.bool.BooleanOperatorFormatter;
import com.tordafen.compiler.bool.BooleanSyntax;
import com.tordafen.compiler.bool.SimpleBooleanValue;
import com.tordafen.compiler.engine.ExpressionParser;
import com.tordafen.compiler.engine.ParsingException;
import com.tordafen.compiler.engine.RPNExpressionBuilder;
import com.tordafen.compiler.engine.UnknownOperatorException;
import com.tordafen.compiler.engine.tokens.Arity;
import com.tordafen.compiler.engine.tokens.OperatorDescriptor;
import com.tordafen.compiler.engine.tokens.Token;
import com.tordafen.compiler.format.OperatorDisplayMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class BooleanExpressionTest {

    /**
     * Parses the text and wraps the result as a tree, the form that the engine, the formatters and
     * the id lister all take.
     */
    private static BooleanExpressionTree parse(String expression) throws ParsingException {
        return new BooleanExpressionTree(new BooleanExpressionParser().parse(expression));
    }

    @Test
    public void evaluatesOperatorsWithPrecedenceAndParentheses() throws Exception {
        // a and d are true, b and c false; every expected result below follows from these.
        Map<String, SimpleBooleanValue> values = new HashMap<>();
        values.put("a", SimpleBooleanValue.TRUE);
        values.put("b", SimpleBooleanValue.FALSE);
        values.put("c", SimpleBooleanValue.FALSE);
        values.put("d", SimpleBooleanValue.TRUE);
        // Tracing the longest case: !c is true, so b || !c is true; !d is false; true ^ false is
        // true; and a && true is true. Likewise, "a ^ d || b" is (true ^ true) || false, which is
        // false.
        String[][] cases = {
            { "a || b && c", "true" },          // && binds tighter than ||
            { "(a || b) && c", "false" },
            { "a ^ b && c", "false" },          // ^ binds tighter than &&
            { "a ^ (b && c)", "true" },
            { "a ^ d || b", "false" },
            { "!a || d", "true" },
            { "!(a || d)", "false" },
            { "!!a", "true" },
            { "a && (b || !c) ^ !d", "true" },
            { "a && unknown", "false" },        // ids without a value count as false
        };
        BooleanExpressionEngine engine = new BooleanExpressionEngine();
        for (String[] c : cases) {
            // The expression doubles as the assertion message, so a failure names its case.
            assertEquals(c[0], Boolean.valueOf(c[1]), engine.computeValue(parse(c[0]), values));
        }
    }

    @Test
    public void formatsInfixAndRpnAndListsIds() throws Exception {
        // Parsed once and reused for every formatter, the RPN builder and the value substitution.
        BooleanExpressionTree tree = parse("a && (b || !c) ^ d");
        Map<String, SimpleBooleanValue> none = new HashMap<>();
        // The full parenthesising shows the grouping: ^ joins (b || !c) with d before && takes a.
        // Unary ! is printed with a space before its operand.
        assertEquals("(a && ((b || (! c)) ^ d))", new BooleanExpressionFormatter().format(tree, none));
        // LITTERAL mode spells the operators as words.
        assertEquals("(a AND ((b OR (NOT c)) XOR d))",
            new BooleanExpressionFormatter(new BooleanOperatorFormatter(OperatorDisplayMode.LITTERAL)).format(tree, none));
        Map<String, SimpleBooleanValue> values = new HashMap<>();
        values.put("c", SimpleBooleanValue.TRUE);
        // An id with a value in the map prints as that value; the other ids keep their names.
        assertEquals("(a && ((b || (! true)) ^ d))", new BooleanExpressionFormatter().format(tree, values));
        // Postfix order puts the operands before their operator, so the outermost && comes last.
        assertEquals("a b c ! || d ^ &&", new RPNExpressionBuilder<Boolean>().createRPNExpression(tree).toString());
        // Ids come out in order of first appearance, with the repeated b listed once.
        assertEquals(Arrays.asList("b", "a", "c"),
            Arrays.asList(new BooleanIDLister().createCallableResultId(parse("b && !(a || b) ^ c")).toArray()));
    }

    @Test
    public void unknownOperatorsRaiseEngineExceptions() throws Exception {
        BooleanSyntax syntax = new BooleanSyntax();
        // Each pair is (previous char, current char). None of them forms a known operator: & after
        // a letter, & after |, and + after a space.
        for (char[] chars : new char[][] { { 'a', '&' }, { '|', '&' }, { ' ', '+' } }) {
            try {
                syntax.retrieveOperatorDescriptor(chars[0], chars[1]);
                fail(new String(chars));
            } catch (UnknownOperatorException expected) {
            }
        }
        try {
            // Building an operator from the one-character symbol & fails, even with two valid
            // operands.
            syntax.createOperator("&", Arity.binary, Arrays.<Token<Boolean>>asList(syntax.createValue("a"), syntax.createValue("b")));
            fail();
        } catch (UnknownOperatorException expected) {
        }
        // A syntax that detects '+' but has no operator class for it: the parser reports where.
        ExpressionParser<Boolean> parser = new ExpressionParser<>(new BooleanSyntax() {
            // Only this descriptor lookup knows '+', so the parser accepts the symbol but cannot
            // build an operator for it.
            @Override
            public OperatorDescriptor retrieveOperatorDescriptor(char ch1, char ch2) throws UnknownOperatorException {
                return ch2 == '+' ? OperatorDescriptor.ADD : super.retrieveOperatorDescriptor(ch1, ch2);
            }
        });
        try {
            parser.parse("a + b");
            fail();
        } catch (ParsingException e) {
            // 2 is the index of '+' in "a + b", counting from 0. The cause keeps the original
            // UnknownOperatorException.
            assertEquals(2, e.getPosition());
            assertTrue(e.getCause() instanceof UnknownOperatorException);
        }
    }
}
