package hk.edu.garderio.aic.basic_lr_provider.object;

import java.io.Serializable;

/**
 * A question of the old SQLite evaluation store (EvaluationDatabaseHelper). Nothing reads its fields yet.
 */
public class EvaluationQuestion implements Serializable {
}
