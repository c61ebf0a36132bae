/* Stand-in for the recorder's SDK (com.mdvr.BlackBox): written from the app's callers; the recorder itself is com.dvr.net.DvrNet. */
package com.mdvr.BlackBox;

/**
 * Black box acceleration record (no fields are read by the app).
 */
public class BlackBoxAccelFrame {
}
