package hk.edu.garderio.aic.basic_lr_provider.object;

import java.io.Serializable;

/**
 * A response_form row of EvaluationDatabaseHelper. Nothing reads its fields yet.
 */
public class EvaluationResponseForm implements Serializable {
}
