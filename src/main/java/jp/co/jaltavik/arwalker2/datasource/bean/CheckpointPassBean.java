/*
 * Records a pass through a checkpoint for one rally and spot, with a display order and a stamp
 * rotation angle, as a serializable value object. Plain setters and getters store the fields.
 * equals and hashCode both cover all four fields, so two passes that differ only in rotation stay
 * distinct in a set or map. toString calls hashCode, so its output reflects the current field
 * values.
 */
package jp.co.jaltavik.arwalker2.datasource.bean;

import java.io.Serializable;

/**
 * チェックポイント通過データ
 *
 */
public class CheckpointPassBean implements Serializable {
	private static final long serialVersionUID = 1L;

    /** ラリーID */
    private String stamprallyId = "";
    /** スポットID */
    private String spotId = "";
    /** 表示順序 */
    private int dispOrder = 0;
    /** スタンプ位置回転角度 */
    private double stampRotate = 0.0;

    /**
     * ラリーIDを設定
     * @param stamprallyId ラリーID
     */
    public void setStamprallyId(String stamprallyId) {
        this.stamprallyId = stamprallyId;
    }
    /**
     * ラリーIDを取得
     * @return ラリーID
     */
    public String getStamprallyId() {
        return this.stamprallyId;
    }

    /**
     * スポットIDを設定
     * @param spotId スポットID
     */
    public void setSpotId(String spotId) {
        this.spotId = spotId;
    }
    /**
     * スポットIDを取得
     * @return スポットID
     */
    public String getSpotId() {
        return this.spotId;
    }

    /**
     * 表示順序を設定
     * @param dispOrder 表示順序
     */
    public void setDispOrder(int dispOrder) {
        this.dispOrder = dispOrder;
    }
    /**
     * 表示順序を取得
     * @return 表示順序
     */
    public int getDispOrder() {
        return this.dispOrder;
    }

    /**
     * スタンプ位置回転角度を設定
     * @param stampRotate スタンプ位置回転角度
     */
    public void setStampRotate(double stampRotate) {
        this.stampRotate = stampRotate;
    }
    /**
     * スタンプ位置回転角度を取得
     * @return スタンプ位置回転角度
     */
    public double getStampRotate() {
        return this.stampRotate;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Starting from 1, each field is folded in as 31 times the running result plus that
        // field's hash; with dispOrder 2 the result after this step is 33.
        result = prime * result + dispOrder;
        result = prime * result + ((spotId == null) ? 0 : spotId.hashCode());
        long temp;
        // The rotation is hashed from its bit pattern, with the high and low 32 bits XORed,
        // matching the bit comparison in equals.
        temp = Double.doubleToLongBits(stampRotate);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((stamprallyId != null) ? stamprallyId.hashCode() : 0);
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CheckpointPassBean other = (CheckpointPassBean) obj;
        // The cheap int comparison runs first, so a mismatched display order returns before any
        // string comparison.
        if (dispOrder != other.dispOrder) {
            return false;
        }
        if (spotId == null) {
            if (other.spotId != null) {
                return false;
            }
        } else if (!spotId.equals(other.spotId)) {
            return false;
        }
        // Bit-pattern comparison makes a NaN rotation equal another NaN and keeps 0.0 and -0.0
        // apart, so equals agrees with hashCode.
        if (Double.doubleToLongBits(stampRotate) != Double.doubleToLongBits(other.stampRotate)) {
            return false;
        }
        // Null rally IDs on both sides count as equal, while a null on only one side makes the
        // objects unequal.
        if (stamprallyId == null) {
            if (other.stamprallyId != null) {
                return false;
            }
        } else if (!stamprallyId.equals(other.stamprallyId)) {
            return false;
        }
        return true;
    }
    @Override
    public String toString() {
        // The string lists each field twice, once directly and once through its getter, plus the
        // current hash code.
        return "CheckpointPassBean [stamprallyId=" + stamprallyId + ", spotId=" + spotId
                + ", dispOrder=" + dispOrder + ", stampRotate=" + stampRotate
                + ", getStamprallyId()=" + getStamprallyId() + ", getSpotId()=" + getSpotId()
                + ", getDispOrder()=" + getDispOrder() + ", getStampRotate()=" + getStampRotate()
                + ", hashCode()=" + hashCode() + "]";
    }
}
