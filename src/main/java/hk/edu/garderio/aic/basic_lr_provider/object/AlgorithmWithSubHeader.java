/*
 * Groups an algorithm header with its list of algorithms. The setter keeps the list reference it
 * is given, and both fields are null until set.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

import java.util.List;

/**
 * One algorithm header with its algorithms.
 */
public class AlgorithmWithSubHeader {

    private AlgorithmHeader header;
    private List<Algorithm> algorithmList;

    public AlgorithmHeader getHeader() {
        return header;
    }

    public void setHeader(AlgorithmHeader header) {
        this.header = header;
    }

    public List<Algorithm> getAlgorithmList() {
        return algorithmList;
    }

    public void setAlgorithmList(List<Algorithm> algorithmList) {
        this.algorithmList = algorithmList;
    }
}
