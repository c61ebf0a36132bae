/*
 * Only two targets exist, so a switch over this enum has two cases.
 */
package com.garritix.timeline;

/**
 * Where the export progress is shown while the blackbox phase starts: the backup notification or
 * the progress dialog.
 */
public enum ShowPanel {
	NOTIFIACTION, DIALOG
}
