package com.mivorio.dev86290.app252526;

import java.util.List;

/**
 * Orders the ResolveScore components by the UsageRecord history.
 */
interface ResultRanker {
    void rank(List components, List history);
}
