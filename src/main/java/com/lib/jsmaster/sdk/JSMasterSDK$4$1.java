/*
 * Adapts an order-creation result for the outer pay callback. A failure is passed on unchanged,
 * and a success becomes a Bundle that holds the order id under "key_order_id".
 */
package com.lib.jsmaster.sdk;

import android.os.Bundle;

import com.jsgame.master.callback.JSMasterCallBack;
import com.jsgame.master.entity.JSMasterErrorInfo;
import com.jsgame.master.entity.pay.JSMasterGotPayInfo;

class JSMasterSDK$4$1
  implements JSMasterCallBack<JSMasterGotPayInfo>
{
  final JSMasterSDK$4 outer;

  JSMasterSDK$4$1(JSMasterSDK$4 outer)
  {
    this.outer = outer;
  }

  @Override
  public void onFailed(JSMasterErrorInfo errorInfo)
  {
    this.outer.val$masterPayCallBack.onFailed(errorInfo);
  }

  @Override
  public void onSuccess(JSMasterGotPayInfo obj)
  {
    Bundle bundle = new Bundle();
    bundle.putString("key_order_id", obj.getOrderId());
    this.outer.val$masterPayCallBack.onSuccess(bundle);
  }
}
