package com.quabevik.app.util;

import java.util.ArrayList;
import java.util.List;

public class RankSort<T> 
{	
	private List<T> elements;
	private final double[] rankings;
	
	public interface Ranker<T>
	{
		double rank(T element);
	}
	
	public interface CutterOffer
	{
		/**
		 * Expects a sorted array of rankings - largest to smallest, of elements
		 * that we are checking.  
		 * 
		 * @param rankings
		 * @return cutoff where elements ranked lower than this are thrown out.
		 */
		double getCutoff(double[] rankings);
	}
	
	
	/**
	 * Sorts the elements, with the most highly ranked in the smallest indexes.
	 * 
	 * @param elements  to sort
	 * @param ranker to rank
	 */
	public RankSort(List<T> elements, Ranker<T> ranker)
	{
		// Copied so sorting and cutoff never reorder the caller's list; each element is ranked
		// once.
		this.elements = new ArrayList<T>(elements);
		rankings = new double[this.elements.size()];
		
		for (int i = 0; i < this.elements.size(); i++)
			rankings[i] = ranker.rank(this.elements.get(i));
		
		// Sorts in decreasing order of ranks
		quicksort(this.elements, rankings);
	}
	
	
	
	/**
	 * Throws out any elements ranked below the cutoff.
	 * @param offer
	 */
	public RankSort<T> cutoff(CutterOffer offer)
	{
		double cutoff;
		List<T> refinedResults;
		
		// With no elements the CutterOffer is never called.
		if (rankings.length != 0)
		{
			cutoff = offer.getCutoff(rankings);
			// Rankings are descending, so the loop stops at the first one below the cutoff.
			// rankings keeps its full length afterwards.
			refinedResults = new ArrayList<T>();

			
			// Add all elements of sufficient ranking.
			for (int i = 0; i < elements.size() && 
					rankings[i] >= cutoff; i++)
			{
				refinedResults.add(elements.get(i));
			}
			
			elements = refinedResults;
		}
		
		return this;
	}
	
	public List<T> results()
	{
		return elements;
	}
	
	/***
	 * Sorts the list and the equal-length array of rankings, the objects being sorted in order of their
	 * corresponding scores.
	 * 
	 * @param objects the objects to sort
	 * @param ranks the ranking of each object
	 */
	
	// Highest to lowest rankings
	private void quicksort(List<T> objects, double[] ranks)
	{
		if (objects.size() != ranks.length)
			throw new IllegalArgumentException("Inputs are of different length!");
		
		quicksort(objects, ranks, 0, objects.size() - 1);
	}
	
	private void quicksort(List<T> objects, double[] ranks, int start, int end)
	{
	    if(start < end)
	    {
	        int pIndex = partition(objects, ranks, start, end);
	        quicksort(objects, ranks, start, pIndex - 1);
	        quicksort(objects, ranks, pIndex + 1, end);
	    }
	}

	private int partition(List<T> objects, double[] ranks, int start, int end)
	{
	    // The first element is the pivot; its slot becomes a hole filled alternately from the
	    // right and the left.
	    double pivotValue = ranks[start];
	    T pivotObject = objects.get(start);

	    while(start < end)
	    {    	
	        // Lower or equal ranks stay right and higher or equal stay left, giving highest-first
	        // order.
	        while(ranks[end] <= pivotValue && start < end)
	            --end;
	        objects.set(start, objects.get(end));
	        ranks[start] = ranks[end];
	        
	        while(ranks[start] >= pivotValue && start < end)
	            ++start;
	        objects.set(end, objects.get(start));
	        ranks[end] = ranks[start];
	    }

	    // start and end have met at the last hole, the pivot's final position.
	    objects.set(start, pivotObject);
	    ranks[start] = pivotValue;
	    return start;
	}

}
