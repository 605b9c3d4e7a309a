/*
 * Callback that receives a fetched list of program items.
 */
package com.obbetia.tvpie.order;

import java.util.List;

public interface OnLiveProgramGottenListener {
    void onLiveProgramGotten(List<ProgramItem> list);
}
