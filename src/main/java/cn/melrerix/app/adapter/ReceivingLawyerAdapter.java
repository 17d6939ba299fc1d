/*
 * Shows a lawyer row for each entry in the public receivingLawyers list on the demand detail
 * screen. The constructor fixes the demand status and the canOperate and isPublisher flags.
 * getView combines these with each lawyer's receiving status to decide which action controls are
 * visible. Taps are forwarded to an optional LawyerActionListener. Handlers that do not need the
 * lawyer are attached once per inflated row; the others are attached on every bind. Rows are
 * reused through a holder kept in the view tag.
 */
package cn.melrerix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrerix.app.R;
import cn.melrerix.app.UserPrefs;
import cn.melrerix.app.callback.LawyerActionListener;
import cn.melrerix.app.model.APIModel.DemandDetailAPIModel;
import cn.melrerix.app.util.AppImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 需求详情，律师列表Adapter
 */
public class ReceivingLawyerAdapter extends BaseAdapter {

    public List<DemandDetailAPIModel.ResultModel.ReceivingLawyerListModel> receivingLawyers = new ArrayList<DemandDetailAPIModel.ResultModel.ReceivingLawyerListModel>();
    public Context context = null;
    /**
     * Reassigned on each getView call; it refers only to the row being bound.
     */
    private ReceivingLawyerViewHolder holder = null;
    /**
     * Optional; every click handler checks it and does nothing while it is null.
     */
    private LawyerActionListener listener = null;
    /**
     * These values are set only in the constructor, so the action controls follow the status and
     * flags the adapter was built with.
     */
    private boolean canOperate = false;
    private boolean isPublisher = false;
    private int demandStatus;

    public LawyerActionListener getListener() {
        return listener;
    }

    public void setListener(LawyerActionListener listener) {
        this.listener = listener;
    }

    public ReceivingLawyerAdapter(Context context, boolean canOperate, boolean isPublisher, int demandStatus){
        this.context = context;
        this.canOperate = canOperate;
        this.isPublisher = isPublisher;
        this.demandStatus = demandStatus;
    }

    @Override
    public int getCount() {
        return receivingLawyers.size();
    }

    @Override
    public Object getItem(int position) {

        // receivingLawyers is created non-null, so null comes back only if a caller assigns null
        // to it.
        if (receivingLawyers != null){
            return receivingLawyers.get(position);
        }else{
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The lawyer is read before the row is built because the per-bind handlers below capture
        // it as a final local.
        final DemandDetailAPIModel.ResultModel.ReceivingLawyerListModel lawyer = this.receivingLawyers.get(position);

        // 启用缓存
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.receiving_lawyer_list_item, null);
            holder = new ReceivingLawyerViewHolder();
            holder.lawyerName = (TextView) convertView.findViewById(R.id.tvLawyerName);
            holder.cityAndYear = (TextView) convertView.findViewById(R.id.tvCityAndYear);
            holder.industryName = (TextView) convertView.findViewById(R.id.tvIndustryName);
            holder.faceImage = (ImageView) convertView.findViewById(R.id.ivLawyerFace);
            holder.contactButton = (Button) convertView.findViewById(R.id.btnContact);
            holder.resolveButton = (Button) convertView.findViewById(R.id.btnResolveUser);
            holder.cancelButton = (Button)convertView.findViewById(R.id.btnCancelResolveDemand);
            holder.payButton = (Button)convertView.findViewById(R.id.btnPayMoneyToLawyer);


            holder.lawyerInfoLayout = convertView.findViewById(R.id.layoutLawyerInfo);
            // These handlers do not depend on the lawyer, so they are attached only when the row is
            // first inflated.

            holder.evaluateButton = (Button) convertView.findViewById(R.id.btnEvaluate);
            holder.evaluateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getListener is called when the tap happens, so a listener set after the row
                    // was built is still used.
                    if(getListener() != null){
                        getListener().OnEvaluateLawyer();
                    }
                }
            });

            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getListener() != null){
                        getListener().OnPayMoneyToLawyer();
                    }
                }
            });

            holder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getListener() != null){
                        getListener().OnCancelResolveDemand();
                    }
                }
            });

            // chooseToolsLayout is not given a click handler.
            holder.chooseToolsLayout = convertView.findViewById(R.id.layoutMyChooseTools);

            convertView.setTag(holder);
        } else {
            holder = (ReceivingLawyerViewHolder) convertView.getTag();
        }

        // The handlers that name the lawyer are set on every bind, so a recycled row acts on the
        // lawyer it shows now.
        holder.lawyerInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getListener() != null){
                    getListener().OnItemClick(lawyer.getLawyerId());
                }
            }
        });

        holder.contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getListener() != null){
                    getListener().OnContactItemClick(lawyer.getPhoneNumber(), lawyer.getLawyerId());
                }
            }
        });

        holder.resolveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getListener() != null){
                    getListener().OnResolveLawyerUser(lawyer.getLawyerId(), lawyer.getName());
                }
            }
        });

        // 绑定数据
        holder.chooseToolsLayout.setVisibility(View.GONE);
        // All four action controls start hidden so a reused row drops whatever the previous lawyer
        // showed; the branches below only switch them back on.
        holder.cancelButton.setVisibility(View.GONE);
        holder.payButton.setVisibility(View.GONE);
        holder.evaluateButton.setVisibility(View.GONE);

        // 完成状态
        if(this.demandStatus == 20){
            // Status 20 shows the evaluate button only when canOperate is set; status 21 leaves
            // every action hidden.
            if(canOperate){
                holder.evaluateButton.setVisibility(View.VISIBLE);
            }
        }else if(this.demandStatus == 21){

        }else{
            // 其它状态
            if(this.demandStatus == 2){
                // Status 2 shows the pay button only for a lawyer whose receiving status is 2, and
                // only when canOperate is set.
                if(lawyer.getReceivingStatus() == 2 && canOperate) {
                    holder.payButton.setVisibility(View.VISIBLE);
                }
            }else if(this.demandStatus == 0 || this.demandStatus == 1){
                // For status 0 or 1, canOperate together with a receiving status of 0 reveals the
                // selection tools.
                if(canOperate && lawyer.getReceivingStatus() == 0){
                    holder.chooseToolsLayout.setVisibility(View.VISIBLE);
                }

                // The cancel button shows only when isPublisher is set, this lawyer's receiving
                // status is not 2, and the lawyer id equals the logged-in user id from UserPrefs.
                // This check and the tools check above can both pass on the same row.
                if(isPublisher && lawyer.getReceivingStatus() != 2){
                    if(lawyer.getLawyerId() ==
                            UserPrefs.getInstance().getLoginUserId()){
                        holder.cancelButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        holder.lawyerName.setText(lawyer.getName());
        // Work years get a 年 suffix, so 8 years reads as province / 8年.
        holder.cityAndYear.setText(lawyer.getProvince() + " / " + lawyer.getWorkYear() + "年");

        // Builds a comma list by appending a comma after each name; for example, [A, B] gives A,B,
        // before the trim. An empty array leaves an empty string, and the trim is skipped.
        int len = lawyer.getIndustryArr().size();
        String industryName = "";
        for(int i=0; i<len; i++){
            industryName += lawyer.getIndustryArr().get(i) + ",";
        }

        // 去掉末尾的逗号
        if (industryName.length() > 0) {
            industryName = industryName.substring(0, industryName.length() - 1);
        }
        holder.industryName.setText(industryName);
        // The face image is handed to the shared AppImageLoader with circle options.
        AppImageLoader.sharedInstance().displayImage(lawyer.getFaceImage(), holder.faceImage,
                AppImageLoader.sharedInstance().getCircleOptions());

        return convertView;
    }


    private class ReceivingLawyerViewHolder {
        public TextView lawyerName;
        public TextView cityAndYear;
        public TextView industryName;
        public ImageView faceImage;
        public Button contactButton;
        public Button resolveButton;
        public View lawyerInfoLayout;

        /**
         * The four action controls start null and are filled in when a row is inflated.
         */
        public View chooseToolsLayout = null;
        public Button cancelButton = null;
        public Button payButton = null;
        public Button evaluateButton = null;
    }
}
