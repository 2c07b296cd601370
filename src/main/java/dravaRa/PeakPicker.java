/*
 * Finds local maxima in the absolute-value spectrum held by the model's schedule FFT object and
 * reports them as a text table. pick scans a 1, 2 or 3 dimensional spectrum, keeps each point that
 * is strictly above all of its in-range neighbours, and stores the 1-based indices plus the
 * intensity in the peaks field. getPeaks must run after pick because it reads that field. It sorts
 * the peaks by descending intensity and converts indices to Hz using each dimension's sweep width.
 */
package dravaRa;

import java.util.Formatter;
import java.util.Vector;

import utilities.InplaceFFT1D;
import utilities.InplaceFFT2D;
import utilities.InplaceFFT3D;

public class PeakPicker {

	private SchedulerModel model;
	/**
	 * Rows 0 to ndim-1 hold the 1-based point index for each dimension, and the last row holds the
	 * intensity; each column is one peak.
	 */
	private double[][] peaks;
	
	public PeakPicker(SchedulerModel m){
		this.model = m;

	}
	
	/**
	 * Returns the same array it stores in peaks; for a dimension count other than 1, 2 or 3 the
	 * result is a 0x0 array.
	 */
	public double[][] pick(){
		int ndim = this.model.getNDim();
		double[][] ret = new double[ndim][this.model.getForceTotalPoints().intValue()];
		double[][] ret2= new double[0][0];
		// c counts peaks found so far and is also the next free column in ret.
		int c=0;
		
		
		
		if(ndim == 1){
			double[] spectrum = ((InplaceFFT1D)this.model.getSchedule().getFFTObject()).getAbsoluteValue();
			int maxt1 = spectrum.length;
			// Sized for the worst case where every point is a peak; it is trimmed to c columns
			// afterwards.
			ret = new double[ndim+1][maxt1];
			
			for(int i = 0; i< maxt1; i++){
				// Edge points are compared only against their single in-range neighbour.
				if(i==0){ //point is on front edge
					if(spectrum[i] > spectrum[i+1]){
						// Indices are stored 1-based, so spectrum[0] is recorded as 1.
						ret[0][c] = i+1.;
						ret[1][c] = spectrum[i];
						c++;
					}
				}
				else if(i==maxt1-1){ //point is on back edge
					if(spectrum[i] > spectrum[i-1]){
						ret[0][c] = i+1.;
						ret[1][c] = spectrum[i];
						c++;
					}
				}
				else{  //point is in middle somewhere
					// The strict comparison means a flat top, where two adjacent points are equal,
					// is not reported.
					if(spectrum[i] > spectrum[i-1] && spectrum[i] > spectrum[i+1]){
						ret[0][c] = i+1.;
						ret[1][c] = spectrum[i];
						c++;
						
					}
				}	
			}
			// Copy only the c filled columns so the result length equals the peak count.
			ret2 = new double[ndim+1][c];
			
			for(int i=0; i<c; i++){
				ret2[0][i] = ret[0][i];
				ret2[1][i] = ret[1][i];

			}
			
		}//end NDIM==1
		else if(ndim == 2){
			double[][] spectrum = ((InplaceFFT2D)this.model.getSchedule().getFFTObject()).getAbsoluteValue();
			int maxt1 = spectrum.length;
			int maxt2 = spectrum[0].length;
			ret = new double[ndim+1][maxt1*maxt2];
			
			for(int i = 0; i< maxt1; i++){
				for(int j = 0; j < maxt2; j++){
					
					// The point must exceed all eight surrounding points; off-grid neighbours pass
					// in comparePoints2d, so edge and corner points remain candidates.
					if(this.comparePoints2d(spectrum, i, j, i+1, j+1) && this.comparePoints2d(spectrum,i,j,i,j+1) && this.comparePoints2d(spectrum,i,j,i+1,j) && 
							this.comparePoints2d(spectrum,i,j,i-1,j) && this.comparePoints2d(spectrum,i,j,i,j-1) &&this.comparePoints2d(spectrum,i,j,i-1,j-1) &&
							this.comparePoints2d(spectrum,i,j,i+1,j-1) && this.comparePoints2d(spectrum,i,j,i-1,j+1)){
						
						ret[0][c] = i+1.;
						ret[1][c] = j+1.;
						ret[2][c] = spectrum[i][j];
						c++;
					}
				}
			}
			ret2 = new double[ndim+1][c];
			
			for(int i=0; i<c; i++){
				ret2[0][i] = ret[0][i];
				ret2[1][i] = ret[1][i];
				ret2[2][i] = ret[2][i];
			}
			
		}//end NDIM==2
		else if(ndim == 3){
			double[][][] spectrum = ((InplaceFFT3D)this.model.getSchedule().getFFTObject()).getAbsoluteValue();
			int maxt1 = spectrum.length;
			int maxt2 = spectrum[0].length;
			int maxt3 = spectrum[0][0].length;
			ret = new double[ndim+1][maxt1*maxt2*maxt3];
			
			for(int i = 0; i< maxt1; i++){
				for(int j = 0; j < maxt2; j++){
					for(int k = 0; k < maxt3; k++){
						// Checks all 26 neighbours of the 3x3x3 cube: eight in plane k, and nine
						// each in planes k+1 and k-1 (the last two calls cover the points directly
						// above and below).
						if(this.comparePoints3d(spectrum, i, j, k, i+1, j+1, k) && this.comparePoints3d(spectrum, i, j, k, i, j+1, k) && 
								this.comparePoints3d(spectrum, i, j, k, i+1, j, k)&&this.comparePoints3d(spectrum, i, j, k, i-1, j, k)&&
								this.comparePoints3d(spectrum, i, j, k, i, j-1, k) && this.comparePoints3d(spectrum, i, j, k, i-1, j-1, k) && 
								this.comparePoints3d(spectrum, i, j, k, i+1, j-1, k) && this.comparePoints3d(spectrum, i, j, k, i-1, j+1, k) &&
								this.comparePoints3d(spectrum, i, j, k, i+1, j+1, k+1) && this.comparePoints3d(spectrum, i, j, k, i, j+1, k+1) && 
								this.comparePoints3d(spectrum, i, j, k, i+1, j, k+1)&&this.comparePoints3d(spectrum, i, j, k, i-1, j, k+1)&&
								this.comparePoints3d(spectrum, i, j, k, i, j-1, k+1) && this.comparePoints3d(spectrum, i, j, k, i-1, j-1, k+1) && 
								this.comparePoints3d(spectrum, i, j, k, i+1, j-1, k+1) && this.comparePoints3d(spectrum, i, j, k, i-1, j+1, k+1) &&
								this.comparePoints3d(spectrum, i, j, k, i+1, j+1, k-1) && this.comparePoints3d(spectrum, i, j, k, i, j+1, k-1) && 
								this.comparePoints3d(spectrum, i, j, k, i+1, j, k-1)&&this.comparePoints3d(spectrum, i, j, k, i-1, j, k-1)&&
								this.comparePoints3d(spectrum, i, j, k, i, j-1, k-1) && this.comparePoints3d(spectrum, i, j, k, i-1, j-1, k-1) && 
								this.comparePoints3d(spectrum, i, j, k, i+1, j-1, k-1) && this.comparePoints3d(spectrum, i, j, k, i-1, j+1, k-1) &&
								this.comparePoints3d(spectrum, i, j, k, i, j, k+1) && this.comparePoints3d(spectrum, i, j, k, i, j, k-1)){
							
							ret[0][c] = i+1.;
							ret[1][c] = j+1.;
							ret[2][c] = k+1;
							ret[3][c] = spectrum[i][j][k];
							c++;
						}
					}
				}
			}
			
			ret2 = new double[ndim+1][c];
			for(int i=0; i<c; i++){
				ret2[0][i] = ret[0][i];
				ret2[1][i] = ret[1][i];
				ret2[2][i] = ret[2][i];
				ret2[3][i] = ret[3][i];
			}
		}//ndim==3
		
		// Stored so that getPeaks can sort and format the same result.
		this.peaks = ret2;
		return ret2;
	}
	
	// neighbours outside the data count as lower than the point
	public boolean comparePoints2d(double[][] data ,int i, int j, int x, int y){
		if(x < 0 || y < 0 || x >= data.length || y>= data[0].length)
			return true;
		// Only a strictly larger value returns true, so an equal neighbour rules the point out.
		if(data[i][j] > data[x][y]){
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Same rule as comparePoints2d in three dimensions: an out-of-range neighbour gives true,
	 * otherwise true only when the point is strictly larger; bounds use the first row and plane,
	 * so the grid is taken as rectangular.
	 */
	public boolean comparePoints3d(double[][][] data,int i, int j,int k, int x, int y, int z ){
		if(x < 0 || y < 0 || z<0 || x >= data.length || y>= data[0].length || z>=data[0][0].length)
			return true;
		if(data[i][j][k] > data[x][y][z]){
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Sorts the peaks field into a new array and replaces it, then returns a header line followed
	 * by one formatted line per peak.
	 */
	public Vector<String> getPeaks(){
		int ndim = this.model.getNDim();
		int i,r;
		Vector<String> ret = new Vector<String>();
		Vector<Dimension> dims = this.model.getDimensions();
		double[][] sorted = new double[ndim+1][this.peaks[0].length];
		double t1incr; double t1start; double t2incr;double t2start;double t3incr;double t3start;
		double biggest = 0.; int biggesti=0;
		
		if(ndim==1){
			Dimension d1 = dims.get(0);
			// The Hz spacing is the sweep width divided by the point count from
			// getNearestFourierNumber, and the axis starts at minus half the sweep width; for
			// example, with a sweep width of 1000 and a count of 8, the step is 125, the start is
			// -500, and index 3 maps to -500+125*2 = -250 Hz.
			t1incr = d1.getSweepWidth()/InplaceFFT3D.getNearestFourierNumber(d1.getMaxIndex());
			t1start = -d1.getSweepWidth()/2.;
			
			// sort peaks by descending intensity
			for(i=0;i<this.peaks[0].length; i++){
				// Selection sort: each pass scans every column for the largest remaining
				// intensity, and with equal intensities the lowest column wins.
				biggesti = 0;
				biggest = Integer.MIN_VALUE;
				for(r=0; r<this.peaks[0].length; r++){
					if(this.peaks[1][r] > biggest){
						biggest = this.peaks[1][r];
						biggesti = r;
					}
				}
				sorted[0][i] = this.peaks[0][biggesti]; 
				sorted[1][i] = this.peaks[1][biggesti];
				// Overwrites the chosen intensity in the old array so later passes skip it; that
				// array is discarded once sorting ends.
				this.peaks[1][biggesti] = Integer.MIN_VALUE;
			}
			this.peaks = sorted;
			
			Formatter formatter = new Formatter();
			// The header starts with '#' and uses the same column widths as the data lines.
			formatter.format("#%5s%6s%10s%10s", "N","T1","T1_HZ","Intensity");
			String s = formatter.toString();
			ret.add(s);
			
			for(i=0;i<this.peaks[0].length; i++){
				formatter = new Formatter();
				// The index is reduced by 1 so that index 1 maps exactly to t1start.
				formatter.format("%5d%6d%10.2f%10.4f",i+1, (int)this.peaks[0][i], t1start + t1incr*(this.peaks[0][i]-1.) , this.peaks[1][i]);
				s = formatter.toString();
				ret.add(s);
			}
			return ret;
			
		}
		else if(ndim == 2){
			Dimension d1 = dims.get(0);
			Dimension d2 = dims.get(1);
			t1incr = d1.getSweepWidth()/InplaceFFT3D.getNearestFourierNumber(d1.getMaxIndex());
			t1start = -d1.getSweepWidth()/2.;
			t2incr = d2.getSweepWidth()/InplaceFFT3D.getNearestFourierNumber(d2.getMaxIndex());
			t2start = -d2.getSweepWidth()/2.;
			
			// Same selection sort, keyed on intensity in row 2.
			for(i=0;i<this.peaks[0].length; i++){
				biggesti = 0;
				biggest = Integer.MIN_VALUE;
				for(r=0; r<this.peaks[0].length; r++){
					if(this.peaks[2][r] > biggest){
						biggest = this.peaks[2][r];
						biggesti = r;
					}
				}
				sorted[0][i] = this.peaks[0][biggesti]; 
				sorted[1][i] = this.peaks[1][biggesti];
				sorted[2][i] = this.peaks[2][biggesti];
				this.peaks[2][biggesti] = Integer.MIN_VALUE;
			}
			this.peaks = sorted;
			
			Formatter formatter = new Formatter();
			formatter.format("#%4s%6s%6s%10s%10s%10s", "N","T1","T2","T1_HZ","T2_HZ","Intensity");
			String s = formatter.toString();
			ret.add(s);
			for(i=0;i<this.peaks[0].length; i++){
				formatter = new Formatter();
				// Each line is joined from two formatters: the integer indices first, then the Hz
				// values and the intensity.
				formatter.format("%5d%6d%6d",i+1, (int)this.peaks[0][i], (int)this.peaks[1][i]);
				s = formatter.toString();
				
				formatter = new Formatter();
				formatter.format("%10.2f%10.2f%10.4f", t1start + t1incr*(this.peaks[0][i]-1.), t2start + t2incr*(this.peaks[1][i]-1.),this.peaks[2][i]);
				s = s + formatter.toString();
			
				ret.add(s);
			}
			return ret;
		}
		else if(ndim == 3){
			Dimension d1 = dims.get(0);
			Dimension d2 = dims.get(1);
			Dimension d3 = dims.get(2);
			t1incr = d1.getSweepWidth()/InplaceFFT3D.getNearestFourierNumber(d1.getMaxIndex());
			t1start = -d1.getSweepWidth()/2.;
			t2incr = d2.getSweepWidth()/InplaceFFT3D.getNearestFourierNumber(d2.getMaxIndex());
			t2start = -d2.getSweepWidth()/2.;
			t3incr = d3.getSweepWidth()/InplaceFFT3D.getNearestFourierNumber(d3.getMaxIndex());
			t3start = -d3.getSweepWidth()/2.;
			
			// Same selection sort, keyed on intensity in row 3.
			for(i=0;i<this.peaks[0].length; i++){
				biggesti = 0;
				biggest = Integer.MIN_VALUE;
				for(r=0; r<this.peaks[0].length; r++){
					if(this.peaks[3][r] > biggest){
						biggest = this.peaks[3][r];
						biggesti = r;
					}
				}
				sorted[0][i] = this.peaks[0][biggesti]; 
				sorted[1][i] = this.peaks[1][biggesti];
				sorted[2][i] = this.peaks[2][biggesti];
				sorted[3][i] = this.peaks[3][biggesti];
				this.peaks[3][biggesti] = Integer.MIN_VALUE;
			}
			this.peaks = sorted;
			
			Formatter formatter = new Formatter();
			formatter.format("#%4s%6s%6s%6s%10s%10s%10s%10s", "N","T1","T2","T3","T1_HZ","T2_HZ","T3_HZ","Intensity");
			String s = formatter.toString();
			ret.add(s);
			for(i=0;i<this.peaks[0].length; i++){
				formatter = new Formatter();
				formatter.format("%5d%6d%6d%6d",i+1, (int)this.peaks[0][i], (int)this.peaks[1][i] , (int)this.peaks[2][i]);
				s = formatter.toString();
				
				formatter = new Formatter();
				formatter.format("%10.2f%10.2f%10.2f", t1start + t1incr*(this.peaks[0][i]-1.), t2start + t2incr*(this.peaks[1][i]-1.),t3start + t3incr*(this.peaks[2][i]-1.));
				s = s + formatter.toString();
				
				formatter = new Formatter();
				formatter.format("%10.4f", this.peaks[3][i]);
				s = s + formatter.toString();
			
				ret.add(s);
			}
			return ret;
		}
		else
			return ret;
	}
	
}
