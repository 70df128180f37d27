/*
 * Adds each present nutrient column into per-day totals and keeps one weigh-in per day, then
 * writes the totals as metric-series rows and the weigh-ins as daily weight rows.
 */
package com.ixledor.ingest

import android.content.Context
import android.net.Uri
import com.ixledor.data.AppleDaily
import com.ixledor.data.ImportSummary
import com.ixledor.data.MetricSeriesRow
import com.ixledor.data.WhoopRepository

/**
 * Imports a nutrition log CSV (date, calories, protein, carbohydrates, fat, optional weight):
 * meals are summed per day into the `nutrition` metric series, weigh-ins kept as daily weight.
 */
object NutritionCsvImporter {
    const val SOURCE = "nutrition"
    private const val FILE_CAP = 50L * 1024 * 1024

    suspend fun importCsv(context: Context, uri: Uri, repo: WhoopRepository): ImportSummary {
        val t = CsvTable.parse(textOf(context.readUri(uri, FILE_CAP)))
        val date = t.col("Date", "Day")
        // Each metric key maps to its column index; columns that are missing are dropped, so only
        // the nutrients present are summed.
        val cols = mapOf(
            "kcalIn" to t.col("Calories", "Energy"), "proteinG" to t.col("Protein"),
            "carbsG" to t.col("Carbohydrates", "Carbs"), "fatG" to t.col("Fat"),
        ).filterValues { it >= 0 }
        val weight = t.col("Weight")
        if (date < 0 || (cols.isEmpty() && weight < 0)) {
            return ImportSummary.failure("Nutrition", "Needs a Date column and calories, macros or weight")
        }
        val sums = HashMap<Pair<String, String>, Double>()
        val weighIns = HashMap<String, Double>()
        for (r in t.rows) {
            // Only cells that start with a yyyy-MM-dd date count; every other row is skipped.
            val day = r.cell(date)?.take(10)?.takeIf { it.matches(Regex("\\d{4}-\\d{2}-\\d{2}")) } ?: continue
            // Meals add up per day and key, so meals of 500 and 700 kcal on one day give kcalIn
            // 1200.
            for ((key, c) in cols) r.num(c)?.let { sums[day to key] = (sums[day to key] ?: 0.0) + it }
            // A later weight on the same day replaces an earlier one.
            r.num(weight)?.let { weighIns[day] = it }
        }
        val series = sums.map { (k, v) -> MetricSeriesRow(SOURCE, k.first, k.second, v) }
        val days = sums.keys.map { it.first }.toSet()
        if (days.isEmpty() && weighIns.isEmpty()) return ImportSummary.failure("Nutrition", "No dated rows found")
        repo.dao.upsertMetricSeries(series)
        repo.dao.upsertAppleDaily(weighIns.map { (day, kg) -> AppleDaily(SOURCE, day, weightKg = kg) })
        // The count is the number of rows written, so two days of four nutrients plus one weigh-in
        // give 9.
        return ImportSummary(
            "Nutrition", series.size + weighIns.size,
            "Imported ${days.size} days of nutrition and ${weighIns.size} weigh-ins",
        )
    }
}
