/*
 * Empty abstract Fragment base that adds no members of its own.
 */
package com.pelralia.yonghuitv.base

import androidx.fragment.app.Fragment

abstract class BaseFragment: Fragment(){
}
