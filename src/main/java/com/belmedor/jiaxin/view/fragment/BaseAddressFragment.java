/*
 * Empty fragment type that adds nothing to BaseFragment.
 */
package com.belmedor.jiaxin.view.fragment;

public class BaseAddressFragment extends BaseFragment {
}
