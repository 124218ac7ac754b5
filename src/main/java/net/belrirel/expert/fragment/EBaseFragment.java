package net.belrirel.expert.fragment;

import net.belrirel.BaseFragment;

/**
 * 医生端Fragment基类
 */
public abstract class EBaseFragment extends BaseFragment {
}
