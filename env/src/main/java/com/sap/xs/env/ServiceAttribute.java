package com.sap.xs.env;

/**
 * Attributes of a service instance.
 */
public enum ServiceAttribute {
  /** Service instance name. Use with regular expressions. */
  NAME,
  /** Service tags. Use with regular expressions. */
  TAGS,
  /** Service label. Use with regular expressions. */
  LABEL;
}
