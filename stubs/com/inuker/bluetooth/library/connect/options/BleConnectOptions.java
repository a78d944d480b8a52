// Stand-in for BluetoothKit's BleConnectOptions (Android-BluetoothKit): retries and timeouts of a connect.
package com.inuker.bluetooth.library.connect.options;

/**
 * Retry counts default to 0 and timeouts to 30000 ms; build returns the Builder's own instance.
 */
public class BleConnectOptions {
	private int connectRetry = 0;
	private int connectTimeout = 30000;
	private int serviceDiscoverRetry = 0;
	private int serviceDiscoverTimeout = 30000;

	public int getConnectRetry() {
		return connectRetry;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getServiceDiscoverRetry() {
		return serviceDiscoverRetry;
	}

	public int getServiceDiscoverTimeout() {
		return serviceDiscoverTimeout;
	}

	public static class Builder {
		private final BleConnectOptions options = new BleConnectOptions();

		public Builder setConnectRetry(int retry) {
			options.connectRetry = retry;
			return this;
		}

		public Builder setConnectTimeout(int timeout) {
			options.connectTimeout = timeout;
			return this;
		}

		public Builder setServiceDiscoverRetry(int retry) {
			options.serviceDiscoverRetry = retry;
			return this;
		}

		public Builder setServiceDiscoverTimeout(int timeout) {
			options.serviceDiscoverTimeout = timeout;
			return this;
		}

		public BleConnectOptions build() {
			return options;
		}
	}
}
