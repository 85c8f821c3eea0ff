// Stand-in for an ad network SDK (the seventh in AdFallbackManager's order): ads are not rebuilt.
package com.mivorio.dev86290.app252526;

final class SeventhAdNetwork {
}
