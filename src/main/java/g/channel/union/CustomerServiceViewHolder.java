/*
 * Binds the customer-service panel's child views from an already inflated layout. The panel has a
 * phone row and a QQ row, each with a number text view and an action text view, plus a content
 * text, a back image and two row containers. Each lookup runs once in the constructor. Each cast
 * assumes its id resolves to that widget type, and an id that is not found leaves its field null.
 */
package g.channel.union;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomerServiceViewHolder extends ViewWrapper {
    /**
     * 电话客服布局
     */
    public LinearLayout telLayout;
    /**
     * qq客服布局
     */
    public LinearLayout qqLayout;
    /**
     * 客服内容
     */
    public TextView contentView;
    /**
     * 电话号
     */
    public TextView telView;
    /**
     * qq号
     */
    public TextView qqView;
    /**
     * 电话呼叫
     */
    public TextView telCallView;
    /**
     * qq复制
     */
    public TextView qqCopyView;
    /**
     * 返回
     */
    public ImageView backView;

    public CustomerServiceViewHolder(View contentView) {
        super(contentView);
        this.telLayout = (LinearLayout) contentView.findViewById(R.id.tt_cj_pay_customer_service_tel_layout);
        this.qqLayout = (LinearLayout) contentView.findViewById(R.id.tt_cj_pay_customer_service_qq_layout);

        // Here contentView is the constructor parameter, which shadows the field. The field of the
        // same name is the TextView being assigned.
        this.contentView = (TextView) contentView.findViewById(R.id.tt_cj_pay_customer_service_content);
        this.telView = (TextView) contentView.findViewById(R.id.tt_cj_pay_customer_service_tel);
        this.qqView = (TextView) contentView.findViewById(R.id.tt_cj_pay_customer_service_qq);
        this.telCallView = (TextView) contentView.findViewById(R.id.tt_cj_pay_customer_service_tel_call);
        this.qqCopyView = (TextView) contentView.findViewById(R.id.tt_cj_pay_customer_service_qq_copy);
        this.backView = (ImageView) contentView.findViewById(R.id.tt_cj_pay_customer_service_back_view);
        // hide() runs only after every field is bound, so the inherited ViewWrapper step always
        // sees a fully populated holder.
        hide();
    }
}
