// Stand-in for ExoPlayer 2.9's DefaultTrackSelector: selects nothing.
package com.google.android.exoplayer2.trackselection;

/**
 * Drops every setParameters argument; ExoPlayer's selector applies them.
 */
public final class DefaultTrackSelector {
	public DefaultTrackSelector(AdaptiveTrackSelection.Factory trackSelectionFactory) {
	}

	public ParametersBuilder buildUponParameters() {
		return new ParametersBuilder();
	}

	public void setParameters(Parameters parameters) {
	}

	public static final class Parameters {
	}

	public static final class ParametersBuilder {
		public Parameters build() {
			return new Parameters();
		}
	}
}
