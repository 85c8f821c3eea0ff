package com.mivorio.dev86290.app252526;

/**
 * Owner of a ResultRanker.
 */
interface RankingHost {
}
