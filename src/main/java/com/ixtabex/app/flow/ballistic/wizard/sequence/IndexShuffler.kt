package com.ixtabex.app.flow.ballistic.wizard.sequence

/**
 * Helper class for index shuffling. Used to calculate new scan index when current
 * index was changed, keeping the distance between indices a multiple of [step].
 *
 * @param step - index step.
 * @param lowest - minimal index value.
 * @param highest - maximum index value.
 */
class IndexShuffler(private val step: Int, private val lowest: Int, private val highest: Int) {

    /**
     * Below scanIndex, walks down to an index above prevHighIndex that is a multiple of step from
     * it, else returns prevHighIndex + step. Otherwise walks up, turning down at highest. Step 2,
     * prev 1: scan 5 and new 4 give 3; scan 3 and new 4 give 5.
     */
    fun nextIndex(scanIndex: Int, prevHighIndex: Int, newIndex: Int): Int {
        return if (newIndex < scanIndex) {
            if (newIndex > prevHighIndex) {
                return forwardOrSkip(newIndex, prevHighIndex, newIndex - 1)
            } else {
                prevHighIndex + step
            }
        } else {
            forwardOrSkip(newIndex, prevHighIndex, if (newIndex < highest) newIndex + 1 else newIndex - 1)
        }
    }

    /**
     * Finds a low index from which newIndex is a positive multiple of step, else returns newIndex
     * - step. Step 2, new 7, prevLow 4: scan 3 gives 5, scan 5 gives 3.
     */
    fun prevIndex(scanIndex: Int, prevLowIndex: Int, newIndex: Int): Int {
        return if (prevLowIndex >= scanIndex) {
            if (prevLowIndex < newIndex) {
                return backwardOrSkip(prevLowIndex, prevLowIndex + 1, newIndex)
            } else {
                newIndex - step
            }
        } else {
            backwardOrSkip(prevLowIndex, if (prevLowIndex > lowest) prevLowIndex - 1 else prevLowIndex + 1, newIndex)
        }
    }

    /**
     * On recursion, the rejected candidate becomes scanIndex, so the search keeps its direction.
     */
    private fun forwardOrSkip(start: Int, prev: Int, index: Int): Int {
        return if (!isAligned(prev, index)) {
            nextIndex(start, prev, index)
        } else {
            index
        }
    }

    private fun backwardOrSkip(start: Int, prev: Int, index: Int): Int {
        return if (!isAligned(prev, index)) {
            prevIndex(start, prev, index)
        } else {
            prev
        }
    }

    /**
     * Equal or reversed indices are never aligned. With step 3, (2, 8) is true and (2, 7) is
     * false.
     */
    fun isAligned(from: Int, to: Int): Boolean {
        if (from >= to) return false
        val delta = to - from
        return delta % step == 0
    }
}
