/*
 * Orders resolved components by recent use. Each weight is reset, then history is walked newest
 * first, adding each record's weight times a factor that shrinks by 0.95 per counted entry. The
 * list is then sorted by ResolveScore's own ordering.
 */
package com.mivorio.dev86290.app252526;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageRanker implements ResultRanker {
    private final Map packageWeights;
    final RankingHost owner;

    PackageRanker(RankingHost owner) {
        this.owner = owner;
        this.packageWeights = new HashMap();
    }

    @Override
    public final void rank(List components, List history) {
        Map weights = this.packageWeights;
        weights.clear();
        for (int i = 0, n = components.size(); i < n; i++) {
            ResolveScore score = (ResolveScore) components.get(i);
            score.weight = 0f;
            // Keyed by package, so when two components share a package only the last one is
            // credited.
            weights.put(score.resolveInfo.activityInfo.packageName, score);
        }
        // Newer history entries count more; each older one is damped by 0.95
        float w = 1.0f;
        for (int i = history.size() - 1; i >= 0; i--) {
            UsageRecord record = (UsageRecord) history.get(i);
            ResolveScore score = (ResolveScore) weights.get(record.activity.getPackageName());
            if (score != null) {
                score.weight += record.weight * w;
                // Decays only on matches; records of weight 1 on the two newest matching entries
                // give 1 + 0.95 = 1.95.
                w *= 0.95f;
            }
        }
        Collections.sort(components);
    }
}
