package net.belrirel.mother.fragment;

import net.belrirel.BaseFragment;

/**
 * 妈咪端Fragment基类
 */
public abstract class MBaseFragment extends BaseFragment {
}
