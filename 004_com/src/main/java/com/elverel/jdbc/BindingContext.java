package com.elverel.jdbc;

/**
 * Immutable set of binding switches, created only through Builder; each flag defaults to false.
 */
public final class BindingContext {
  // When binding a param with java.sql.Types.TIMESTAMP_WITH_TIMEZONE,
  // it is unclear what type the drivers is expecting.
  // This option allows the type to be toggled to java.sql.Types.TIMESTAMP,
  // which values are expected to be converted to UTC prior to binding.
  public final boolean m_bindTimestampTZToDateTime;

  // Determines timestamp-with-timezone binding from the parameter type name.
  public final boolean m_bindTimestampTZFromTypename;

  // Binds the GEOMETRY and GEOGRAPHY geospatial types as BigQuery CUSTOM types.
  public final boolean m_bindSpatialAsBigQueryCustom;

  /**
   * Copies the builder's values, so later builder changes do not affect a built context.
   */
  private BindingContext(final Builder builder) {
    m_bindTimestampTZToDateTime = builder.m_bindTimestampTZToDateTime;
    m_bindTimestampTZFromTypename = builder.m_bindTimestampTZFromTypename;
    m_bindSpatialAsBigQueryCustom = builder.m_bindSpatialAsBigQueryCustom;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private boolean m_bindTimestampTZToDateTime = false;
    private boolean m_bindTimestampTZFromTypename = false;
    private boolean m_bindSpatialAsBigQueryCustom = false;

    public Builder setBindTimestampTZToDateTime(final boolean newVal) {
      m_bindTimestampTZToDateTime = newVal;
      return this;
    }

    public Builder setBindTimestampTZFromTypename(final boolean newVal) {
      m_bindTimestampTZFromTypename = newVal;
      return this;
    }

    public Builder setBindSpatialAsBigQueryCustom(final boolean newVal) {
      m_bindSpatialAsBigQueryCustom = newVal;
      return this;
    }

    /**
     * Each call yields an independent context from the builder's current settings.
     */
    public BindingContext build() {
      return new BindingContext(this);
    }
  }
}
