/*
 * Boolean syntax for the expression engine. The character tests report which characters may belong
 * to an operator, and retrieveOperatorDescriptor maps a character pair to a descriptor.
 * createOperator, createValue and createComputableValue build the tokens of the tree. The
 * operators are "||", "&&", "!" and "^", and the words true and false are matched as literals
 * without regard to case.
 */
package com.tordafen.compiler.bool;

import com.tordafen.compiler.bool.operators.AndOperator;
import com.tordafen.compiler.bool.operators.NotOperator;
import com.tordafen.compiler.bool.operators.OrOperator;
import com.tordafen.compiler.bool.operators.XorOperator;
import com.tordafen.compiler.engine.ArraysUtils;
import com.tordafen.compiler.engine.ExpressionSyntax;
import com.tordafen.compiler.engine.UnknownOperatorException;
import com.tordafen.compiler.engine.tokens.Arity;
import com.tordafen.compiler.engine.tokens.Operator;
import com.tordafen.compiler.engine.tokens.OperatorDescriptor;
import com.tordafen.compiler.engine.tokens.Token;
import com.tordafen.compiler.engine.tokens.Value;
import com.tordafen.compiler.engine.values.ComputableValue;

import java.util.List;

public class BooleanSyntax implements ExpressionSyntax<Boolean> {
    /**
     * '|' and '&' only make an operator when doubled, as retrieveOperatorDescriptor checks, while
     * '^' and '!' stand alone.
     */
    public static final char[] BINARY_OPERATOR_TWO_CHARS = { '|', '&' };
    public static final char[] BINARY_OPERATOR_ONE_CHAR = { '^' };
    public static final char[] UNARY_OPERATOR_CHARS = { '!' };

    /**
     * The symbol alone picks the class, and matching is exact, so a lone "&" or "|" falls through
     * to UnknownOperatorException. Binary symbols need two tokens in operands and "!" needs one,
     * or get throws IndexOutOfBoundsException.
     */
    @Override
    public Operator<Boolean> createOperator(String symbol, Arity arity, List<Token<Boolean>> operands) throws UnknownOperatorException {
        if (symbol.equals("||")) {
            return new OrOperator(operands.get(0), operands.get(1));
        }
        if (symbol.equals("&&")) {
            return new AndOperator(operands.get(0), operands.get(1));
        }
        if (symbol.equals("!")) {
            return new NotOperator(operands.get(0));
        }
        if (symbol.equals("^")) {
            return new XorOperator(operands.get(0), operands.get(1));
        }
        throw new UnknownOperatorException("No operator class for this symbol: " + symbol);
    }


    @Override
    public Value<Boolean> createValue(String text) {
        return new BooleanValue(text);
    }

    /**
     * Any other text, such as "1", also maps to FALSE, so no literal error is raised here; "TRUE"
     * maps to the shared TRUE instance.
     */
    @Override
    public ComputableValue<Boolean> createComputableValue(String text) {
        SimpleBooleanValue value;

        if (text.equalsIgnoreCase("true")) {
            value = SimpleBooleanValue.TRUE;
        } else if (text.equalsIgnoreCase("false")) {
            value = SimpleBooleanValue.FALSE;
        } else {
            value = SimpleBooleanValue.FALSE;
        }

        return value;
    }


    @Override
    public boolean canBeOperator(char ch) {
        return this.canBeBinaryOperator(ch) || this.canBeUnaryOperator(ch);
    }

    private boolean canBeUnaryOperator(char ch) {
        return ArraysUtils.isInArray(UNARY_OPERATOR_CHARS, ch);
    }

    private boolean canBeBinaryOperator(char ch) {
        return this.canBeBinaryOperatorTwoChar(ch) || this.canBeBinaryOperatorOneChar(ch);
    }

    private boolean canBeBinaryOperatorTwoChar(char ch) {
        return ArraysUtils.isInArray(BINARY_OPERATOR_TWO_CHARS, ch);
    }


    /**
     * A '!' or '^' in ch2 is enough whatever ch1 holds, while '&' and '|' need the same character
     * in ch1: ('&','&') gives LOGICAL_AND but ('a','&') throws.
     */
    @Override
    public OperatorDescriptor retrieveOperatorDescriptor(char ch1, char ch2) throws UnknownOperatorException {
        if (ch2 == '!') {
            return OperatorDescriptor.LOGICAL_NOT;
        }
        if (ch2 == '&') {
            if (ch1 == '&') {
                return OperatorDescriptor.LOGICAL_AND;
            }
        } else if (ch2 == '|') {
            if (ch1 == '|') {
                return OperatorDescriptor.LOGICAL_OR;
            }
        } else if (ch2 == '^') {
            return OperatorDescriptor.XOR;
        }
        throw new UnknownOperatorException("Unknown operator: " + ch1 + ch2);
    }

    /**
     * This tests '^' directly instead of reading BINARY_OPERATOR_ONE_CHAR, so the two must change
     * together.
     */
    private boolean canBeBinaryOperatorOneChar(char ch) {
        return ch == '^';
    }
}
