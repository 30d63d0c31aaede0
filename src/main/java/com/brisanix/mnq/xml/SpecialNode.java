/*
 * Flow node carrying a type string, "sleep" unless set otherwise.
 */
package com.brisanix.mnq.xml;

public class SpecialNode
    extends OpFlowNode {
  private String type = "sleep";

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }
}
