/*
 * Renders the detail sheet body for one sleep metric. It collects the view model's recent days and
 * builds label/value points for the metric key from those days, the imported series and the nap
 * minutes, then filters them by a range held in local state. With fewer than two points in total
 * it shows only an empty message. With fewer than two points in the chosen range it keeps the
 * title and range picker, so the user can pick another range. Otherwise it draws a header with the
 * latest value, the range picker, a line chart beside max/avg/min labels, a three-tick date strip
 * and a Min/Avg/Max footer, all taken from the filtered points.
 */
package com.ixledor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixledor.R
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Detail body for one sleep metric.
 */
@Composable
fun SleepMetricDetailSheetContent(
  vm: AppViewModel,
  key: String,
  imported: ImportedSleepSeries = ImportedSleepSeries(),
  napSleepMinByDay: Map<String, Double> = emptyMap(),
) {
  val days by vm.recentDays.collectAsStateWithLifecycle()
  // The range starts at MONTH and lives only in this composition. Changing it reruns only the
  // filter step below, not the point building.
  var range by remember { mutableStateOf(SleepMetricRange.MONTH) }
  val spec = remember(key) { sleepMetricSpec(key) }
  // Keyed on all four inputs, so the points are rebuilt when new days arrive or when the key,
  // imported series or nap map change. Each point pairs a label (first) with a value (second).
  val allPoints = remember(days, key, imported, napSleepMinByDay) {
    buildSleepMetricPoints(days, key, imported, napSleepMinByDay)
  }
  val filteredPoints = remember(allPoints, range) { filterSleepMetricPoints(allPoints, range) }

  // Sheet detail body only.
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .padding(horizontal = Metrics.space24, vertical = Metrics.space8),
    verticalArrangement = Arrangement.spacedBy(Metrics.space16),
  ) {
    when {
      // This check runs before the range check because a metric with under two points in total
      // cannot gain points by switching range, so the range chips are not offered.
      allPoints.size < 2 -> {
        // Full empty state, no range chips or chart.
        Text(
          uiString(R.string.l10n_sleep_screen_not_enough_history_yet_0e2f93b6),
          color = Palette.textPrimary,
          style = NoopType.headline,
        )
        Text(
          uiString(R.string.l10n_sleep_screen_this_metric_needs_at_least_two_2de1d37a),
          color = Palette.textSecondary,
          style = NoopType.subhead,
        )
        Spacer(Modifier.height(Metrics.space16))
        // Returning from the Column lambda stops composition here, so none of the chart or stats
        // code below runs for this case.
        return@Column
      }
      // This case is reached only when at least two points exist overall. The chips stay visible
      // because a wider range may bring the count up to two or more.
      filteredPoints.size < 2 -> {
        // Header with range chips, then range-empty state.
        Row(verticalAlignment = Alignment.CenterVertically) {
          Column(modifier = Modifier.weight(1f)) {
            Overline("Sleep")
            Text(spec.title, color = Palette.textPrimary, style = NoopType.title2)
          }
        }
        SegmentedPillControl(
          options = SleepMetricRange.entries,
          selected = range,
          label = { it.rangeLabel },
          onSelect = { range = it },
        )
        Text(
          uiString(R.string.l10n_sleep_screen_not_enough_history_in_this_range_7e2fd640),
          color = Palette.textSecondary,
          style = NoopType.subhead,
        )
        Spacer(Modifier.height(Metrics.space16))
        return@Column
      }
    }

    val numericValues = filteredPoints.map { it.second }
    val labels = filteredPoints.map { it.first }
    // The latest point is the last one in the filtered order, and it feeds both the "as of" line
    // and the large readout.
    val latest = filteredPoints.last()
    // Both empty states above have returned, so filteredPoints has at least two entries here. That
    // means minOrNull and maxOrNull never yield null and average is never NaN, so the 0.0
    // fallbacks are not used.
    val min = numericValues.minOrNull() ?: 0.0
    val max = numericValues.maxOrNull() ?: 0.0
    val avg = numericValues.average()

    // Header row: title block + latest-value readout.
    Row(verticalAlignment = Alignment.CenterVertically) {
      Column(modifier = Modifier.weight(1f)) {
        Overline("Sleep \u00b7 ${filteredPoints.size} nights")
        Text(spec.title, color = Palette.textPrimary, style = NoopType.title2)
        Text(
          uiString(
            R.string.l10n_sleep_screen_as_of_latest_first_726f20bb,
            latest.first,
          ),
          color = Palette.textTertiary,
          style = NoopType.footnote,
        )
      }
      Text(
        uiString(
          R.string.l10n_sleep_screen_spec_format_latest_second_spec_unit_18433019,
          spec.format(latest.second),
          spec.unit,
        ).trim(),
        color = spec.color,
        style = NoopType.chartValue,
      )
    }

    // Range picker.
    SegmentedPillControl(
      options = SleepMetricRange.entries,
      selected = range,
      label = { it.rangeLabel },
      onSelect = { range = it },
    )

    // Chart + LEADING axis labels.
    Row(
      verticalAlignment = Alignment.Top,
      horizontalArrangement = Arrangement.spacedBy(Metrics.space4),
      modifier = Modifier.height(IntrinsicSize.Min),
    ) {
      // Leading axis column, max / avg / min with spec.unit; top, middle, bottom of the chart.
      Column(
        modifier = Modifier.height(Metrics.chartHeight),
        verticalArrangement = Arrangement.SpaceBetween,
      ) {
        Text(
          uiString(
            R.string.l10n_sleep_screen_spec_format_maxv_spec_unit_65091104,
            spec.format(max),
            spec.unit,
          ).trim(),
          color = Palette.textTertiary, style = NoopType.footnote,
          maxLines = 1,
        )
        Text(
          uiString(
            R.string.l10n_sleep_screen_spec_format_avgv_spec_unit_46bf7fdc,
            spec.format(avg),
            spec.unit,
          ).trim(),
          color = Palette.textTertiary, style = NoopType.footnote,
          maxLines = 1,
        )
        Text(
          uiString(
            R.string.l10n_sleep_screen_spec_format_minv_spec_unit_e69978f4,
            spec.format(min),
            spec.unit,
          ).trim(),
          color = Palette.textTertiary, style = NoopType.footnote,
          maxLines = 1,
        )
      }
      // The axis column and the chart are both Metrics.chartHeight tall. SpaceBetween therefore
      // places the max label at the chart's top edge, avg in the middle and min at the bottom.
      LineChart(
        values = numericValues,
        modifier = Modifier
          .weight(1f)
          .height(Metrics.chartHeight)
          .semantics(mergeDescendants = false) {
            contentDescription = uiString(R.string.l10n_sleep_screen_spec_title_trend_chart_3085ac6e, spec.title)
          },
        color = spec.color,
        area = true,
        showAxis = true,
        valueLabel = { v -> "${spec.format(v)} ${spec.unit}".trim() },
        labels = labels.map { shortDayLabel(it) },
      )
    }

    // X-axis strip, first / middle / last as weighted single-line segments so labels can't overlap.
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top,
    ) {
      // The middle tick uses index lastIndex / 2. With 5 labels that is index 2. With 2 labels it
      // is index 0, so the middle tick repeats the first date.
      val ticks = listOf(labels.first(), labels.getOrNull(labels.lastIndex / 2), labels.last())
      ticks.forEach { d ->
        Text(
          text = d?.let {
            // A label in ISO local-date form is shown as day and short English month, because
            // Locale.US is fixed here. Any label that fails to parse falls back to the raw label
            // text.
            runCatching {
              LocalDate.parse(it).format(DateTimeFormatter.ofPattern("d MMM", Locale.US))
            }.getOrDefault(it)
          }.orEmpty(),
          style = NoopType.footnote,
          color = Palette.textTertiary,
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
          modifier = Modifier.weight(1f),
        )
      }
    }

    // Footer band: hairline, then three stat columns (Min / Avg / Max).
    SleepHairline()
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.Top,
    ) {
      // The footer reuses the same min, avg and max as the axis column, so the two displays always
      // agree for the selected range.
      listOf("Min" to min, "Avg" to avg, "Max" to max).forEach { (lbl, v) ->
        Column(
          modifier = Modifier.weight(1f),
        ) {
          Overline(lbl, color = Palette.textTertiary)
          Text(
            uiString(
              R.string.l10n_sleep_screen_spec_format_v_spec_unit_7a7f630c,
              spec.format(v),
              spec.unit,
            ).trim(),
            color = Palette.textPrimary, style = NoopType.captionNumber,
          )
        }
      }
    }

    // This trailing spacer matches the bottom gap that both empty-state branches add before they
    // return.
    Spacer(Modifier.height(Metrics.space8))
  }
}
