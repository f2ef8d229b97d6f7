/*
 * Holds one named configuration value with a currency code, defaulting the currency to "EUR" when
 * only a name and value are given. Instances compare equal by name and value alone.
 */
package com.ralnoro.ets.creditrisk.vo;

public class ConfigurationVO {
	private String configName;
	private String configValue;
	private String currency;

	public ConfigurationVO(String configName, String configValue) {
		// Delegates so the default is set in one place. For example, new ConfigurationVO("a", "1")
		// gets currency "EUR".
		this(configName, configValue, "EUR");
	}

	public ConfigurationVO(String configName, String configValue, String currency) {
		this.configName = configName;
		this.configValue = configValue;
		this.currency = currency;
	}

	// Getters, setters
	public String getConfigName() {
		return configName;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setConfigValue(String configValue) {
		this.configValue = configValue;
	}

	public String getConfigValue() {
		return configValue;
	}

	/**
	 * Currency is ignored here. For example, ("a", "1", "EUR") equals ("a", "1", "USD"). The other
	 * object's name and value must be non-null, so two distinct objects with a null name are never
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;

		if (obj instanceof ConfigurationVO) {
			ConfigurationVO anotherConfigurationVO = (ConfigurationVO) obj;
			if (anotherConfigurationVO != null) {
				String configName2 = anotherConfigurationVO.getConfigName();
				String configValue2 = anotherConfigurationVO.getConfigValue();
				return (configName2 != null) && (configValue2 != null) && configName2.equals(configName)
						&& configValue2.equals(configValue);
			}
		}

		return false;
	}
}
