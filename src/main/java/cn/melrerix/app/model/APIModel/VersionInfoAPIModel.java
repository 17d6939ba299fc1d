package cn.melrerix.app.model.APIModel;

import java.io.Serializable;

/**
 * Serializable but has no fields, so a serialized instance carries no state.
 */
public class VersionInfoAPIModel implements Serializable {
}
