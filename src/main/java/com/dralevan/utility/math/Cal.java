/*
 * Performs one two-operand arithmetic step and returns the result truncated toward zero at two
 * decimal places. Both overloads use the same switch on "+", "-", "x" and "/". Any other operator
 * leaves the first operand as the result.
 */
package com.dralevan.utility.math;

import java.math.BigDecimal;

public class Cal {

    public static BigDecimal main(Double fNum, String operator, Double sNum) {

        // valueOf goes through the double's decimal string, so 0.1 stays 0.1 rather than its
        // binary expansion.
        BigDecimal bFNum = BigDecimal.valueOf(fNum);
        BigDecimal bSNum = BigDecimal.valueOf(sNum);

        switch (operator) {
            case "+":
                bFNum = bFNum.add(bSNum);
                break;
            case "-":
                bFNum = bFNum.subtract(bSNum);
                break;
            case "x":
                bFNum = bFNum.multiply(bSNum);
                break;
            case "/":
                // Example: 7 / 3 gives 2.33 and -7 / 3 gives -2.33. A zero divisor makes divide
                // throw ArithmeticException.
                bFNum = bFNum.divide(bSNum, 2, BigDecimal.ROUND_DOWN);
                break;
        }

        return bFNum.setScale(2, BigDecimal.ROUND_DOWN);
    }

    public static BigDecimal main(BigDecimal bFNum, String operator, BigDecimal bSNum) {

        switch (operator) {
            case "+":
                bFNum = bFNum.add(bSNum);
                break;
            case "-":
                bFNum = bFNum.subtract(bSNum);
                break;
            case "x":
                bFNum = bFNum.multiply(bSNum);
                break;
            case "/":
                bFNum = bFNum.divide(bSNum, 2, BigDecimal.ROUND_DOWN);
                break;
        }

        return bFNum.setScale(2, BigDecimal.ROUND_DOWN);
    }
}
