package com.tordafen.lpcertfilter.subfilters;

/**
 * Operador de comparación, con su símbolo para los mensajes.
 */
public enum ComparisonOperation {
  Equal("=="),
  NotEqual("!="),
  LessThan("<"),
  LessThanOrEqual("<="),
  GreaterThan(">"),
  GreaterThanOrEqual(">=");

  private final String symbol;

  ComparisonOperation(String symbol) {
    this.symbol = symbol;
  }

  public String getSymbol() {
    return symbol;
  }
}
