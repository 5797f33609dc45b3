/*
 * Click listener that ends the activity hosting a promotion layout. It casts the layout's stored
 * context to Activity and calls finish, so that context must be an Activity.
 */
package net.talveren.reward.compress;

import android.app.Activity;
import android.view.View;

public final class FinishOnClickListener
  implements View.OnClickListener
{
  private PromotionLayoutBase layout;

  public FinishOnClickListener(PromotionLayoutBase layout)
  {
    this.layout = layout;
  }

  public final void onClick(View view)
  {
    ((Activity)this.layout.context).finish();
  }
}
