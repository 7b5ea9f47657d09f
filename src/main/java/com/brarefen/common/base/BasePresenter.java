package com.brarefen.common.base;

/**
 * The presenter type that each screen names; the screens hold their logic themselves.
 */
public interface BasePresenter {
}
