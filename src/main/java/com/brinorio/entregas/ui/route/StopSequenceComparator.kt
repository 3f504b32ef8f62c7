/*
 * Orders route stops by ascending sequence, so sorting puts lower sequence values first.
 */
package com.brinorio.entregas.ui.route

import com.brinorio.entregas.data.model.RouteStop

import kotlin.comparisons.compareValues

class StopSequenceComparator : Comparator<RouteStop> {
  public override fun compare(a: RouteStop, b: RouteStop): Int = compareValues(a.sequence, b.sequence)
}
