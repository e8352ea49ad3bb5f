/*
 * Supplies each next value for the generateSequence in steppedRange. It adds step to the previous
 * value and returns null, which ends the sequence, once the sum passes the range end, so the end
 * itself is included when it is hit exactly.
 */
package app.map;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function1;

import kotlin.ranges.ClosedRange;

final class StepRangeFilter extends Lambda implements Function1 {
    final double step;

    final ClosedRange<Double> range;

    StepRangeFilter(double step, ClosedRange<Double> range) {
        super(1);
        this.step = step;
        this.range = range;
    }

    @Override
    public Object invoke(Object obj) {
        return nextInRange(((Number) obj).doubleValue());
    }

    public final Double nextInRange(double nextValue) {
        Double result = null;
        // Positive infinity ends the sequence at once.
        if (nextValue == Double.POSITIVE_INFINITY) {
            return null;
        }
        nextValue += this.step;
        if (!(nextValue > ((Number) this.range.getEndInclusive()).doubleValue())) {
            result = Double.valueOf(nextValue);
        }
        return result;
    }
}
