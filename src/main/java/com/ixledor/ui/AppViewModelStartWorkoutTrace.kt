/*
 * Builds the workout-start trace line on demand, keying the sport by its name through
 * WorkoutEditing.traceSportKey.
 */
package com.ixledor.ui

import com.ixledor.analytics.Sport
import com.ixledor.analytics.WorkoutsTrace

internal class AppViewModelStartWorkoutTrace(private val sport: Sport) : Function0<String> {
   override fun invoke(): String {
      return WorkoutsTrace.sessionLine("start", WorkoutEditing.traceSportKey(sport.name), 0)
   }
}
