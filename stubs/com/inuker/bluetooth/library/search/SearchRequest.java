// Stand-in for BluetoothKit's SearchRequest (Android-BluetoothKit): how long a BLE search runs.
package com.inuker.bluetooth.library.search;

public class SearchRequest {
	private int bleDuration = 10000;

	private SearchRequest() {
	}

	public int getBleDuration() {
		return bleDuration;
	}

	public static class Builder {
		private final SearchRequest request = new SearchRequest();

		public Builder searchBluetoothLeDevice(int duration) {
			request.bleDuration = duration;
			return this;
		}

		public SearchRequest build() {
			return request;
		}
	}
}
