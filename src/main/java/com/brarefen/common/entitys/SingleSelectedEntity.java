package com.brarefen.common.entitys;

/**
 * One choice in a {@link com.brarefen.common.widget.pop.SingleSelectedPop}: the key is shown and
 * identifies the choice.
 */
public class SingleSelectedEntity {

    private final String key;
    private final String value;

    public SingleSelectedEntity(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }
}
