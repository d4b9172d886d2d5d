package com.ralnetia.services.olap.main.main_direct;

import com.ralnetia.services.olap.main.EssLongArrayList;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;
import com.ralnetia.services.olap.server.qry.EssAPIInterface;

import java.util.Comparator;

/**
 * this class implements QuickSort algorithm.
 *
 */
public class EssQuickSort {
	/**
	 * The first constructor sets only m_Comparator and the second only the outline fields, so
	 * sort() needs the first and otlmembersort() needs the second.
	 */
	private Comparator m_Comparator = null;
	private EssAPIInterface m_apiinterface = null;
	private long m_hOtl;

	/**
	 * Constructor
	 * @param objComparator Comparator object that compares two objects
	 *
	 */
	public EssQuickSort(Comparator objComparator) {
		m_Comparator = objComparator;
	}

	/**
	 * Second constructor for outline quick sort
	 */
	public EssQuickSort(long hOtl, EssAPIInterface apiinterface)
	{
		m_hOtl = hOtl;
		m_apiinterface = apiinterface;
	}


	/*
	 *  Sorts arr[left..right] in place
	 */
	private void QuickSortSection(Object[] arr, int left, int right) {
		int l = left;
		int r = right;

		if (right > left) {
			// Middle-element pivot with Hoare-style crossing scans. Elements equal to the pivot
			// may be swapped, so the sort is not stable.
			Object pivot = arr[(left + right) / 2];

			while (l <= r) {
				// The bounds checks keep both scans inside arr[left..right] whatever the
				// comparator returns.
				while ((l < right) && (m_Comparator.compare(arr[l], pivot) < 0)) {
					l++;
				}

				while ((r > left) && (m_Comparator.compare(arr[r], pivot) > 0)) {
					r--;
				}

				if (l <= r) {
					swap(arr, l, r);
					l++;
					r--;
				}
			}

			if (left < r) {
				QuickSortSection(arr, left, r);
			}
			if (l < right) {
				QuickSortSection(arr, l, right);
			}
		}
	}

	/*
	 *  Swaps arr[a] with arr[b]
	 */
	private static void swap(Object[] arr, int a, int b)
	{
		Object Temp = arr[a];
		arr[a] = arr[b];
		arr[b] = Temp;
	}

	/**
	 *  Sort an object Array using the Quicksort algorithm
	 * @param arr The array of type object
	 *
	 */
	public void sort(Object[] arr) {
		if ((arr != null) && (arr.length > 1)) {
			QuickSortSection(arr, 0, arr.length - 1);
		}
	}

	/**
	 *  Sort an object Array using the Quicksort algorithm
	 * @param arr The array of type object
	 * @param arrSize number of leading elements to sort
	 *
	 */
	public void sort(Object[] arr, int arrSize) {
		if (arr != null) {
			// arrSize must not exceed arr.length; an arrSize of 0 or 1 leaves the array unchanged.
			QuickSortSection(arr, 0, arrSize - 1);
		}
	}

	/**
	 * sort outline members by dim and member number
	 * @param mbrs the members to sort
	 */
	public void otlmembersort(long[] mbrs) throws EssMAPIException
	{
		otlmembersort(mbrs, false);
	}

	/**
	 * sort outline members by dim and member number, possibly getting unique Ids
	 * @param mbrs the members to sort
	 * @param shouldReturnUnique if true, eliminate duplicates
	 */
	public long[] otlmembersort(long[] mbrs, boolean shouldReturnUnique) throws EssMAPIException
	{
		if (mbrs != null && mbrs.length > 1)
		{
			otlmembersort1(mbrs, 0, mbrs.length);
			if (shouldReturnUnique)
			{
				// Duplicates are dropped only where they sit next to each other after sorting. The
				// result is then a new array, while the non-unique path returns mbrs itself,
				// sorted in place.
				EssLongArrayList ressortlist = new EssLongArrayList(mbrs.length);
				long membId = 0;
				for (int i = 0; i < mbrs.length; i++)
				{
					if (mbrs[i] != membId)
						ressortlist.add(mbrs[i]);
					membId = mbrs[i];
				}

				return ressortlist.toArray();
			}
		}
		return mbrs;
	}

	/**
	 * sort routine
	 * @param x the member id array
	 * @param off offset into the array where the sort starts
	 * @param len length of the particular sort
	 */
	private void otlmembersort1(long x[], int off, int len) throws EssMAPIException
	{
		// Insertion sort on smallest arrays
		if (len < 7)
		{
			for (int i = off; i < len + off; i++)
			{
				for (int j = i; j > off && compareOutlineMembers(x[j - 1], x[j]) > 0 ; j--)
				{
					swap(x, j, j - 1);
				}
			}
			return;
		}

		// Choose a partition element, v
		int m = off + len / 2;       // Small arrays, middle element
		// Three-way partition: elements equal to v are parked at both ends (a and d), then swapped
		// into the middle, so only strictly smaller and larger runs are recursed into.
		long v = x[m];

		int a = off;
		int b = a;
		int c = off + len - 1;
		int d = c;
		while (true)
		{
			// Scan up to find element > v
			int comp_result;
			while (b <= c && (comp_result = compareOutlineMembers(x[b], v)) <= 0)
			{
				if (comp_result == 0)
					swap(x, a++, b);
				b++;
			}
			// Scan down to find element < v
			while (c >= b && (comp_result = compareOutlineMembers(x[c], v)) >= 0)
			{
				if (comp_result == 0)
					swap(x, c, d--);
				c--;
			}
			if (b > c)
				break;
			swap(x, b++, c--);
		}

		// Swap partition elements back to middle
		int s;
		int n = off + len;
		// Moves the left block of equal elements next to the smaller-than-v run; the next vecswap
		// does the same on the right.
		s = Math.min(a - off, b - a  );
		vecswap(x, off, b - s, s);
		s = Math.min(d - c, n - d - 1);
		vecswap(x, b,   n - s, s);

		// Recursively sort non-partition-elements
		if ((s = b - a) > 1)
			otlmembersort1(x, off, s);
		if ((s = d - c) > 1)
			otlmembersort1(x, n - s, s);
	}

	/**
	 * Swaps x[a] with x[b].
	 */
	private static void swap(long x[], int a, int b)
	{
		long t = x[a];
		x[a] = x[b];
		x[b] = t;
	}

	/**
	 * Returns the index of the median of the three indexed integers.
	 */
	private static int med3(long x[], int a, int b, int c)
	{
		return (x[a] < x[b] ?
				(x[b] < x[c] ? b : x[a] < x[c] ? c : a) :
					(x[b] > x[c] ? b : x[a] > x[c] ? c : a));
	}

	/**
	 * Swaps x[a .. (a+n-1)] with x[b .. (b+n-1)].
	 */
	private static void vecswap(long x[], int a, int b, int n)
	{
		for (int i = 0; i < n; i++, a++, b++)
			swap(x, a, b);
	}

	/**
	 * compares two outline members.  This is not generic and only works with ralnetia
	 */
	private int compareOutlineMembers(long m1, long m2) throws EssMAPIException
	{
		// Members are ordered by dimension number, then by member number within a dimension.
		if (m1 == m2)
			return 0;

		long dim1, dim2;
		EssOtlMemberInfo objec1 = null, objec2 = null;

		if (m1 <= 8)
		{
			objec1 = m_apiinterface.OtlGetMemberInfo(m_hOtl, m1);
			dim1 = objec1.getDimNumber();
		}
		else
			dim1 =	m_apiinterface.qryMbrDimNumber(m_hOtl, m1);
		if (m2 <= 8)
		{	objec2 = m_apiinterface.OtlGetMemberInfo(m_hOtl, m2);
			dim2 = objec2.getDimNumber();
		}
		else
			dim2 =	m_apiinterface.qryMbrDimNumber(m_hOtl, m2);
		if (dim1 == dim2)
		{
			//FYI, The comparator result is based solely on member numbers, not the member ids
			long mem1, mem2;

			// objec1 and objec2 are reused here; they are set exactly for the ids that take
			// the same branch above.
			mem1 = m1 <= 8? objec1.getMemNumber() : m_apiinterface.qryMbrNumber(m_hOtl, m1);
			mem2 = m2 <= 8? objec2.getMemNumber() : m_apiinterface.qryMbrNumber(m_hOtl, m2);
			return (int) (mem1 - mem2);
		}
		return (int)(dim1 - dim2);
	}
}
