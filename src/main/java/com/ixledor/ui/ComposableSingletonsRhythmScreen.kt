/*
 * Eight composable lambdas for the rhythm screen are stored as fields of a singleton object. Each
 * field passes the INSTANCE of its numbered lambda class to composableLambdaInstance, together
 * with a fixed integer key and the tracked flag set to false. The object builds each lambda once,
 * so callers get the same instance on every recomposition instead of allocating a new one. The
 * casts only fix each field's function type: a RowScope receiver, a LazyItemScope receiver, or no
 * receiver, followed by Composer and an Int argument.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Shared composable lambda instances of the rhythm screen; each body is in its numbered lambda class.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$RhythmScreenKt` {
    /**
     * The cast narrows the returned lambda to a three-argument function, so it can be passed
     * wherever RowScope content is expected.
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-465082571, false, `ComposableSingletons$RhythmScreenKt$1`.INSTANCE)
            as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_2: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-440789811, false, `ComposableSingletons$RhythmScreenKt$2`.INSTANCE)
            as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_3: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1035349034, false, `ComposableSingletons$RhythmScreenKt$3`.INSTANCE)
            as Function2<Composer, Int, Unit>

    /**
     * Lambdas 4 to 6 take a LazyItemScope receiver, which fits them to item content in a lazy
     * list.
     */
    internal val lambda_4: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(1791991622, false, `ComposableSingletons$RhythmScreenKt$4`.INSTANCE)
            as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_5: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-954812035, false, `ComposableSingletons$RhythmScreenKt$5`.INSTANCE)
            as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_6: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(1188672126, false, `ComposableSingletons$RhythmScreenKt$6`.INSTANCE)
            as Function3<LazyItemScope, Composer, Int, Unit>

    internal val lambda_7: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1520102340, false, `ComposableSingletons$RhythmScreenKt$7`.INSTANCE)
            as Function2<Composer, Int, Unit>

    internal val lambda_8: Function2<Composer, Int, Unit> =
        composableLambdaInstance(119587036, false, `ComposableSingletons$RhythmScreenKt$8`.INSTANCE)
            as Function2<Composer, Int, Unit>
}
