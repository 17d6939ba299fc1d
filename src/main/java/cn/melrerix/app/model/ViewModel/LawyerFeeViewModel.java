/*
 * Mutable holder of three amounts and two strings, an accurate amount, a minimum, a maximum, a
 * document name and tip text, each with a getter and setter.
 */
package cn.melrerix.app.model.ViewModel;

public class LawyerFeeViewModel {
    /**
     * Amounts are doubles that default to 0.0; nothing here keeps minAmount at or below maxAmount
     * or accurateAmount between the two.
     */
    private double accurateAmount;
    private String documentName;
    private double maxAmount;
    private double minAmount;
    private String tipContent;

    public double getAccurateAmount() {
        return accurateAmount;
    }

    public String getDocumentName() {
        return documentName;
    }

    public double getMaxAmount() {
        return maxAmount;
    }

    public double getMinAmount() {
        return minAmount;
    }

    public String getTipContent() {
        return tipContent;
    }

    public void setAccurateAmount(double accurateAmount) {
        this.accurateAmount = accurateAmount;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public void setMaxAmount(double maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setMinAmount(double minAmount) {
        this.minAmount = minAmount;
    }

    public void setTipContent(String tipContent) {
        this.tipContent = tipContent;
    }
}
