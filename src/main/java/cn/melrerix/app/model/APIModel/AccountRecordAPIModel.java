/*
 * Holds a page of account records: a ResultModel with a HasMore flag and a list of ListModel
 * entries. Each entry gives an amount, a balance, a description, a trade time and an int type.
 * Unlike most classes in this package it does not extend StatusModel, so it carries no inherited
 * status fields.
 */
package cn.melrerix.app.model.APIModel;

import java.io.Serializable;
import java.util.List;

public class AccountRecordAPIModel {

    private ResultModel Result;

    public ResultModel getResult() {
        return Result;
    }

    public void setResult(ResultModel Result) {
        this.Result = Result;
    }

    public static class ResultModel {
        private boolean HasMore;

        /**
         * getList returns this same list object, so edits made through it change this model. It is
         * null until setList runs, and HasMore is stored separately with nothing tying it to the
         * list's size.
         */
        private List<ListModel> list;

        public List<ListModel> getList() {
            return list;
        }

        public boolean isHasMore() {
            return HasMore;
        }

        public void setHasMore(boolean HasMore) {
            this.HasMore = HasMore;
        }

        public void setList(List<ListModel> list) {
            this.list = list;
        }

        /**
         * ListModel is Serializable without a declared serialVersionUID. Java therefore derives
         * one from the class shape, and changing its fields can stop earlier serialized copies
         * from being read back.
         */
        public static class ListModel implements Serializable {
            private double Amount;
            private double Balance;
            private String Description;
            private String TradeTime;
            /**
             * Type is a bare int; this code defines no set of allowed values for it.
             */
            private int Type;

            public double getAmount() {
                return Amount;
            }

            public void setAmount(double Amount) {
                this.Amount = Amount;
            }

            public double getBalance() {
                return Balance;
            }

            public void setBalance(double Balance) {
                this.Balance = Balance;
            }

            public String getDescription() {
                return Description;
            }

            public void setDescription(String Description) {
                this.Description = Description;
            }

            public String getTradeTime() {
                return TradeTime;
            }

            public void setTradeTime(String TradeTime) {
                this.TradeTime = TradeTime;
            }

            public int getType() {
                return Type;
            }

            public void setType(int Type) {
                this.Type = Type;
            }
        }
    }
}
