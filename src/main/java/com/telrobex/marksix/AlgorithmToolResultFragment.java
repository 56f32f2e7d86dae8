/*
 * An empty Fragment subclass that adds no members or behaviour to Fragment.
 */
package com.telrobex.marksix;

import androidx.fragment.app.Fragment;

public class AlgorithmToolResultFragment extends Fragment {
}
