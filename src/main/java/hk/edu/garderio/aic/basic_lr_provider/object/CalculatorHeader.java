package hk.edu.garderio.aic.basic_lr_provider.object;

/**
 * The name of a calculator section.
 */
public class CalculatorHeader {

    private final String name;

    public CalculatorHeader(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
