package com.ps.gsp.gatherstudypithy.ui.base;

import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * @Desc: 所有Fragment的基类，将框架性的东西放在这里，其他Fragment无需知道这里面的逻辑
 *
 */
public class BaseFragment extends RxFragment {


    /**
     * 刷新数据的方法，由子类重写
     */
    public void update() {
    }


}
