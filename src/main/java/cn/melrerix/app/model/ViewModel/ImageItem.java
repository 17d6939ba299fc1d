/*
 * Plain mutable holder of an index, an edit flag, an add-picture-button flag and two URL strings,
 * each with a getter and setter.
 */
package cn.melrerix.app.model.ViewModel;

public class ImageItem {
    private int index;
    /**
     * Both flags start false and localUrl starts null, so a new item is a non-editing entry with
     * no local path until the setters change that.
     */
    private boolean isEdit = false;
    //是否是加号按钮
    private boolean isAddPictureButton = false;
    private String localUrl = null;
    private String photoUrl;

    public int getIndex() {
        return index;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean isAddPictureButton() {
        return isAddPictureButton;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setAddPictureButton(boolean addPictureButton) {
        isAddPictureButton = addPictureButton;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
