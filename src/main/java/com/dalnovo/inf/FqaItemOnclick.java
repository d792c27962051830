/*
 * Told which StatuModel.Fqa entry was tapped, and its index.
 */
package com.dalnovo.inf;

import com.dalnovo.model.StatuModel;

public interface FqaItemOnclick {
    void fqaOnclick(StatuModel.Fqa model, int index);
}
