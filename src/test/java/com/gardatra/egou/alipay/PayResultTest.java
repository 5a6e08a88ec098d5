/*
 * Checks that PayResult splits an answer of the form key={value};… into its resultStatus and
 * result values, taking each brace's contents verbatim, with empty braces giving an empty result,
 * and that a null answer leaves the status null.
 */
package com.gardatra.egou.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PayResultTest {

    @Test
    public void readsStatusAndResultOfEachAnswer() {
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={out_trade_no=\"12\"&success=\"true\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("out_trade_no=\"12\"&success=\"true\"", paid.getResult());

        PayResult confirming = new PayResult("resultStatus={8000};memo={正在处理中};result={}");
        assertEquals("8000", confirming.getResultStatus());
        assertEquals("", confirming.getResult());

        PayResult notPaid = new PayResult("resultStatus={6001};memo={用户取消};result={}");
        assertEquals("6001", notPaid.getResultStatus());
    }

    @Test
    public void noAnswerHasNoStatus() {
        assertNull(new PayResult(null).getResultStatus());
    }
}
