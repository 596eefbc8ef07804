/*
 * Groups a calculator header with its list of calculators. The setter keeps the list reference it
 * is given, and both fields are null until set.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

import java.util.List;

/**
 * One calculator header with its calculators.
 */
public class CalculatorWithSubHeader {

    private CalculatorHeader header;
    private List<Calculator> calculatorList;

    public CalculatorHeader getHeader() {
        return header;
    }

    public void setHeader(CalculatorHeader header) {
        this.header = header;
    }

    public List<Calculator> getCalculatorList() {
        return calculatorList;
    }

    public void setCalculatorList(List<Calculator> calculatorList) {
        this.calculatorList = calculatorList;
    }
}
